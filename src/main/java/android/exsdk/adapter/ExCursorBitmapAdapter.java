/*
 * Cursor-based adapter that owns a BitmapManager and receives its finished loads through
 * bitmapLoaded. onScroll hands the visible row range to the manager and keeps a copy, and
 * onScrollStateChanged tells it whether the list is moving, so results for rows off screen are
 * discarded. Calling clear(true) releases the manager permanently; later methods then skip it, and
 * getBitmapManager yields null.
 */
package android.exsdk.adapter;

import android.content.Context;
import android.exsdk.ExLog;
import android.exsdk.bitmap.BitmapManager;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

public abstract class ExCursorBitmapAdapter extends ExCursorAdapter implements
        BitmapManager.BitmapCallback {
    private static final String TAG = "AbsBaseBitmapAdapter";

    private BitmapManager mBitmapManager;

    /**
     * Both bounds start at 0, an empty range, so no bitmap is applied until onScroll has run once.
     */
    private int mFirstVisibleItem = 0;
    private int mLastVisibleItem = 0;

    public ExCursorBitmapAdapter(Context context) {
        super(context);

        mBitmapManager = new BitmapManager();
        mBitmapManager.setBitmapCallback(this);

        mBitmapManager.setScrollState(false);
    }

    @Override
    public void clear(boolean quit) {
        super.clear(quit);

        // A non-quit clear keeps the manager and its callback, dropping only cached bitmaps.
        if (!quit) {
            if (mBitmapManager != null) {
                mBitmapManager.clearCache();
            }
        } else {
            if (mBitmapManager != null) {
                mBitmapManager.setBitmapCallback(null);
                mBitmapManager.clearCache();
                mBitmapManager.release();
                mBitmapManager = null;
            }
        }
    }

    public BitmapManager getBitmapManager() {
        return mBitmapManager;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mBitmapManager != null) {
            mBitmapManager.setVisibleRows(firstVisibleItem, firstVisibleItem
                    + visibleItemCount);

            mFirstVisibleItem = firstVisibleItem;
            mLastVisibleItem = firstVisibleItem + visibleItemCount;

            ExLog.d(TAG, "mFirstVisibleItem = " + mFirstVisibleItem + ", "
                    + "mLastVisibleItem = " + mLastVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mBitmapManager != null) {
            // Only SCROLL_STATE_IDLE counts as stopped; any other state sets the scrolling flag.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mBitmapManager.setScrollState(false);
            } else {
                mBitmapManager.setScrollState(true);
            }
        }
    }

    @Override
    public void bitmapLoaded(Bitmap bitmap, ImageView imageView,
            String filePath, int position) {
        // A result is used only for a position in the range, end excluded, with a live bitmap; for
        // example, a range of 3 to 8 rejects a result for row 8.
        if ((position >= mFirstVisibleItem && position < mLastVisibleItem)
                && (bitmap != null && !bitmap.isRecycled())
                && imageView != null) {
            // A tag that does not match the path means the view now belongs to another file, so a
            // full redraw replaces setting the bitmap directly.
            if (filePath != null && filePath.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
