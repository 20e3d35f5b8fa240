/*
 * List adapter base that owns a BitmapManager and gets its finished image loads back through
 * bitmapLoaded. Scroll callbacks give the manager the visible row range and whether the list is
 * moving, and keep a copy of the range so late results for rows out of view are dropped.
 * clear(true) detaches and releases the manager for good, after which null checks make the other
 * methods skip it and getBitmapManager returns null.
 */
package android.exsdk.adapter;

import android.content.Context;
import android.exsdk.ExLog;
import android.exsdk.bitmap.BitmapManager;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

public abstract class ExBaseBitmapAdapter<T> extends ExBaseAdapter<T> implements BitmapManager.BitmapCallback {
    protected static final String TAG = "AbsBaseBitmapAdapter";

    private BitmapManager mBitmapManager;

    /**
     * The visible range has an inclusive start and an exclusive end. Both start at 0, so every
     * load that arrives before the first onScroll is ignored.
     */
    protected int mFirstVisibleItem = 0;
    protected int mLastVisibleItem = 0;

    public ExBaseBitmapAdapter(Context context) {
        super(context);

        mBitmapManager = new BitmapManager();
        mBitmapManager.setBitmapCallback(this);

        mBitmapManager.setScrollState(false);
    }

    @Override
    public void clear(boolean quit) {
        super.clear(quit);

        if (!quit) {
            if (mBitmapManager != null) {
                mBitmapManager.clearCache();
            }
        } else {
            // The callback is detached before release so that no further result reaches this
            // adapter. The field is nulled so later calls skip the manager.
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
            // For example, a first item of 10 and a count of 5 give the range 10 to 15, so a
            // result for position 15 is out.
            mLastVisibleItem = firstVisibleItem + visibleItemCount;

            ExLog.d(TAG, "mFirstVisibleItem = " + mFirstVisibleItem + ", "
                    + "mLastVisibleItem = " + mLastVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mBitmapManager != null) {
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
        // Results for rows outside the range, whose end is exclusive, are dropped, as are null or
        // recycled bitmaps.
        if ((position >= mFirstVisibleItem && position < mLastVisibleItem)
                && (bitmap != null && !bitmap.isRecycled())
                && imageView != null) {
            // A tag that does not equal this path means the view now shows another file, so the
            // list is redrawn instead of painting this bitmap into it.
            if (filePath != null && filePath.equals(imageView.getTag())) {
                ExLog.d("test", "bitmapLoaded position =" + position
                        + ", bitmap =" + bitmap);
                imageView.setImageBitmap(bitmap);
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
