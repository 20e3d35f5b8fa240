/*
 * Lays out the product list two items per row: getCount reports rows, getView maps row p to items
 * 2p and 2p+1, and two helpers bind each half. Each half gets a title, an enlarged price, a like
 * caption, a thumbnail request, and a badge for items dated after midnight today. Thumbnail
 * requests and the visible range sent from onScroll both use item indices rather than rows. Each
 * half stores its item index as its tag, and the shared click listener uses it to open that item's
 * detail screen.
 */
package com.android.otengge.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.exsdk.ExLog;
import android.exsdk.adapter.ExBaseBitmapAdapter;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.sdk.ProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductAdapterEx extends ExBaseBitmapAdapter<ProductInfo> {

    public class ViewItem{
        public View product;
        public ImageView thumb;
        public ImageView state; //new标识
        public TextView title;
        public TextView price;
        public TextView like;
    }

    /**
     * Holds both halves of one row: the _1 fields belong to product_one, the _2 fields to
     * product_two.
     */
    public class ViewHolder  {

        public View product_one;
        public ImageView thumb_1;
        public ImageView state_1; //new标识
        public TextView title_1;
        public TextView price_1;
        public TextView like_1;

        public View product_two;
        public ImageView thumb_2;
        public ImageView state_2; //new标识
        public TextView title_2;
        public TextView price_2;
        public TextView like_2;
    }

    public ProductAdapterEx(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // super.getCount is the item count, and the row count is its ceiling over NUM_COLUMN. For
        // 5 items, 5 % 2 is 1, so 2 + 1 = 3 rows, the last holding one item; 4 items give 2 rows,
        // and 0 stays 0.
        int count = super.getCount();
        if(count != 0) {
            if(count % NUM_COLUMN == 0) {
                count = count / NUM_COLUMN;
            } else {
                count = (count / NUM_COLUMN) + 1;
            }
        }
        return count;
    }

    /**
     * getView fills two cells per row, through updateProductOne and updateProductTwo, so changing
     * this value alone breaks the row-to-item mapping.
     */
    private static int NUM_COLUMN = 2; //双列模式

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Replaces the inherited scroll handling and converts row indices to item indices,
        // starting one row early. With firstVisibleItem 3 and visibleItemCount 4, rows 3 to 6 show
        // items 6 to 13 and the range sent is 4 to 14; at the top of the list the range starts at
        // -2.
        if (getBitmapManager() != null) {
            getBitmapManager().setVisibleRows(
                    (firstVisibleItem - 1) * NUM_COLUMN,
                    (firstVisibleItem + visibleItemCount) * NUM_COLUMN);
            // Stored in the same item units as the range passed to the bitmap manager.
            mFirstVisibleItem = (firstVisibleItem - 1) * NUM_COLUMN;
            mLastVisibleItem = (firstVisibleItem + visibleItemCount)
                    * NUM_COLUMN;
            ExLog.d(TAG, "mFirstVisibleItem = "
                    + mFirstVisibleItem + ", mLastVisibleItem = "
                    + mLastVisibleItem);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.product_list_item, null);
            holder = new ViewHolder();
            holder.product_one = convertView.findViewById(R.id.product_one);
            // Both halves use the same child ids, so each lookup is scoped to its own half; a
            // lookup on the whole row would return one half's views for both.
            holder.thumb_1 = (ImageView) holder.product_one.findViewById(R.id.product_thumb);
            holder.state_1 = (ImageView) holder.product_one.findViewById(R.id.product_state);
            holder.title_1 = (TextView) holder.product_one.findViewById(R.id.product_title);
            holder.price_1 = (TextView) holder.product_one.findViewById(R.id.product_price);
            holder.like_1 = (TextView) holder.product_one.findViewById(R.id.product_like_num);

            holder.product_two = convertView.findViewById(R.id.product_two);
            holder.thumb_2 = (ImageView) holder.product_two.findViewById(R.id.product_thumb);
            holder.state_2 = (ImageView) holder.product_two.findViewById(R.id.product_state);
            holder.title_2 = (TextView) holder.product_two.findViewById(R.id.product_title);
            holder.price_2 = (TextView) holder.product_two.findViewById(R.id.product_price);
            holder.like_2= (TextView) holder.product_two.findViewById(R.id.product_like_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 2 shows items 4 and 5. Each half is bound by its own helper, which hides that half
        // when getItem gives null.
        ProductInfo info = getItem(position * NUM_COLUMN);
        updateProductOne(info,holder,position * NUM_COLUMN);
        ProductInfo info2 = getItem((position * NUM_COLUMN) + 1);
        updateProductTwo(info2,holder,(position * NUM_COLUMN) + 1);
        return convertView;
    }

    private void updateProductOne(ProductInfo info ,ViewHolder holder,int position){
        // This is the item index, not the row index, so the click listener can fetch the product
        // directly. It is set even when the half is hidden.
        holder.product_one.setTag(position);
        holder.product_one.setOnClickListener(mOnClickListener);
        if (info != null) {
            holder.title_1.setText(info.title);
            holder.price_1.setText(highlight("￥" + info.price));
            holder.like_1.setText(info.likeNum + "人在抢");
            // Hidden before the date check so that a recycled half never keeps a stale badge; a
            // ParseException leaves it hidden.
            holder.state_1.setVisibility(View.GONE);
            holder.thumb_1.setTag(info.imgUrl);
            if (getBitmapManager() != null) {
                // Requested with the item index, matching the item-unit range set in onScroll.
                getBitmapManager().requestPhotoFolderThumbnail(position,
                        holder.thumb_1, info.imgUrl, -1, R.drawable.ic_default_photo);
            }

            //今天零点之后发布的商品显示new标识
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String createTime = formatter.format(curDate);
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");


                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // d1 is midnight at the start of today, made by formatting and reparsing the
                // date-only string; d2 needs the full "yyyy-MM-dd HH:mm:ss" form. An item stamped
                // 08:00 today gets the badge; one stamped 23:00 yesterday does not.
                Date d1 = sdf1.parse(createTime);
                Date d2 = sdf2.parse(info.date);

                if (d2.getTime() > d1.getTime()) {
                    holder.state_1.setVisibility(View.VISIBLE);
                } else {
                    holder.state_1.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ExLog.d("test", "createTime =" + createTime + ", info.date =" + info.date);
            holder.product_one.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE rather than GONE keeps the empty half's space in the row layout.
            holder.product_one.setVisibility(View.INVISIBLE);
        }
    }

    private void updateProductTwo(ProductInfo info ,ViewHolder holder,int position){
        holder.product_two.setTag(position);
        holder.product_two.setOnClickListener(mOnClickListener);
        if (info != null) {
            holder.title_2.setText(info.title);
            holder.price_2.setText(highlight("￥" + info.price));
            holder.like_2.setText(info.likeNum + "人在抢");
            // Same badge reset and date test as the first half, applied to the second half's
            // views.
            holder.state_2.setVisibility(View.GONE);
            holder.thumb_2.setTag(info.imgUrl);
            if (getBitmapManager() != null) {
                getBitmapManager().requestPhotoFolderThumbnail(position,
                        holder.thumb_2, info.imgUrl, -1, R.drawable.ic_default_photo);
            }

            //今天零点之后发布的商品显示new标识
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String createTime = formatter.format(curDate);

            SimpleDateFormat sdf1 = null;
            try {
                sdf1 = new SimpleDateFormat("yyyy-MM-dd");


                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d1 = sdf1.parse(createTime);
                Date d2 = sdf2.parse(info.date);

                if (d2.getTime() > d1.getTime()) {
                    holder.state_2.setVisibility(View.VISIBLE);
                } else {
                    holder.state_2.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ExLog.d("test", "createTime =" + createTime + ", info.date =" + info.date);
            holder.product_two.setVisibility(View.VISIBLE);
        } else {
            // Whenever getItem gives null for the second index, this half is hidden but still
            // takes up space.
            holder.product_two.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 突出显示金额
     */
    public SpannableStringBuilder highlight(String value) {
        SpannableStringBuilder style = new SpannableStringBuilder(value);
        int s = value.indexOf("￥");
        // For "￥128.00", s is 0 and e is 4, so only "128" gets the larger size; without a dot, the
        // span runs to the end.
        int e = value.indexOf(".");
        if(e == -1) {//没有小数点的金额
            int highSize = (int)getContext().getResources().getDimension(R.dimen.price_large_size);
            CharacterStyle span = new AbsoluteSizeSpan(highSize);
            style.setSpan(span,s+1,value.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int highSize = (int)getContext().getResources().getDimension(R.dimen.price_large_size);
            CharacterStyle span = new AbsoluteSizeSpan(highSize);
            style.setSpan(span,s+1,e,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    @Override
    public void bitmapLoaded(Bitmap bitmap, ImageView imageView,
                                String filePath, int position) {
        if (bitmap != null && !bitmap.isRecycled() && imageView != null
                && position == 0) {
            try {
                if (getAbsListView() != null && getAbsListView() instanceof GridView) {
                    if (filePath != null && filePath.equals(imageView.getTag())) {
                        // Child 0 is the first visible row. findViewById on it returns the first
                        // product_thumb in the row's tree, which may belong to either half
                        // depending on layout order.
                        ImageView image = (ImageView) getAbsListView().getChildAt(0).findViewById(R.id.product_thumb);
                        image.setImageBitmap(bitmap);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.bitmapLoaded(bitmap, imageView, filePath, position);
    }

    /**
     * One listener is shared by every half; the clicked view's tag picks the item.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // The tag is the Integer item index set by the update helpers. Any exception, such
                // as a context that isn't an Activity, is swallowed and the click does nothing.
                ProductInfo info = getItem((Integer)v.getTag());
                if (info != null) {
                    MainApp.startDetailActivity((Activity)getContext(),info);
                }
            }catch (Exception e){}
        }
    };

}
