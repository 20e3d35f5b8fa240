package android.exsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. It keeps the list it is given, so clear replaces it instead of
 * emptying it: the caller's list (a cached page, say) stays whole. Subclasses supply getView and
 * the scroll callbacks.
 */
public abstract class ExBaseAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private AbsListView mAbsListView;
    private List<T> mData = new ArrayList<T>();

    public ExBaseAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public void setAbsListView(AbsListView absListView) {
        mAbsListView = absListView;
    }

    public AbsListView getAbsListView() {
        return mAbsListView;
    }

    /**
     * A null list shows as empty.
     */
    public void updateData(List<T> data) {
        mData = data != null ? data : new ArrayList<T>();
    }

    /**
     * Drops the data; with quit the list view is forgotten too.
     */
    public void clear(boolean quit) {
        mData = new ArrayList<T>();
        if (quit) {
            mAbsListView = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
