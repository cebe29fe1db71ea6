/*
 * Stand-in for cardslib's card with a list, which no registry serves. w() builds it: the header
 * from a(), then b(), then the rows from c(); each row's view is d()'s layout filled by
 * a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

    public List<c_2> items;
    public boolean useEmptyView;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        items = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 item, View view);

    public void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** A row. */
    public interface c_2 {
    }

    /** A row's click listener. */
    public interface d_2 {
        void a(c_2 item);
    }

    /** A row that passes clicks to its listener. */
    public static class a_3 implements c_2 {
        public d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
