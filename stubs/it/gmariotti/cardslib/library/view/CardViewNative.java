/*
 * Stand-in for cardslib's card view, which no registry serves: draws a card's header and one
 * row per item with the card's layouts, and passes row clicks to the item's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.layoutId, this, false);
            card.header.a(headerView);
            addView(headerView);
        }
        if (card instanceof a_2) {
            a_2 list = (a_2) card;
            for (final a_2.c_2 item : list.items) {
                View row = list.a(item, inflater.inflate(list.d(), this, false));
                if (item instanceof a_2.a_3 && ((a_2.a_3) item).listener != null) {
                    final a_2.d_2 listener = ((a_2.a_3) item).listener;
                    row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.a(item);
                        }
                    });
                }
                addView(row);
            }
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
