/*
 * Stand-in for cardslib's card header, which no registry serves: a title (A) and the layout
 * that CardViewNative inflates and hands to a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

    public String A;
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void a(View view) {
    }
}
