/*
 * Stand-in for cardslib's card, which no registry serves: a card with its context and header.
 * CardViewNative draws it.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

    protected final Context v;
    public i header;

    public b_2(Context context) {
        v = context;
    }
}
