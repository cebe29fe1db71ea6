/*
 * Stand-in for cardslib's card, which no registry serves: a card with its context and header.
 * CardViewNative draws it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

    protected final Context mContext;
    public CardHeader header;

    public Card(Context context) {
        mContext = context;
    }
}
