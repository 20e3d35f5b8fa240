package android.exsdk.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

/**
 * Cursor-backed list adapter; subclasses supply the views and the scroll callbacks.
 */
public abstract class ExCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

    public ExCursorAdapter(Context context) {
        super(context, null, false);
    }

    /**
     * Closes and drops the cursor.
     */
    public void clear(boolean quit) {
        changeCursor(null);
    }
}
