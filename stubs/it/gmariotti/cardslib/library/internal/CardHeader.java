/*
 * Stand-in for cardslib's card header, which no registry serves: a title (mTitle) and the layout
 * that CardViewNative inflates and hands to setupInnerViewElements(View).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

    public String mTitle;
    public final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Empty here, so mTitle is drawn only if a subclass sets it.
     */
    public void setupInnerViewElements(View view) {
    }
}
