/*
 * Stand-in for cardslib's card with a list, which no registry serves. init() builds it: the header
 * from initCardHeader(), then initCard(), then the rows from initChildren(); each row's view is
 * getChildLayoutId()'s layout filled by setupChildView(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    public List<ListObject> items;
    public boolean useEmptyView;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        items = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject item, View view);

    /**
     * Only stores the flag, which nothing here reads, so an empty list shows no empty view as
     * cardslib's card does.
     */
    public void setUseEmptyView(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** A row. */
    public interface ListObject {
    }

    /** A row's click listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    /** A row that passes clicks to its listener. */
    public static class DefaultListObject implements ListObject {
        public OnItemClickListener listener;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
