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

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {

    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        // Lays out only the header and the list rows, where cardslib's view also draws the card
        // frame and its main content.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.layoutId, this, false);
            card.header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        if (card instanceof CardWithList) {
            CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject item : list.items) {
                View row = list.setupChildView(item, inflater.inflate(list.getChildLayoutId(), this, false));
                if (item instanceof CardWithList.DefaultListObject
                        && ((CardWithList.DefaultListObject) item).listener != null) {
                    final CardWithList.OnItemClickListener listener = ((CardWithList.DefaultListObject) item).listener;
                    row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(item);
                        }
                    });
                }
                addView(row);
            }
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
