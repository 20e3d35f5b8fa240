/*
 * Binds product records to grid cells: the title, the price with its whole-number part enlarged, a
 * like-count caption, a thumbnail loaded through the inherited bitmap manager, and a badge shown
 * when the product's timestamp falls after midnight today. The badge test parses the item's date
 * string on each bind, so a date in another format leaves the badge hidden. bitmapLoaded can route
 * the bitmap for position 0 straight into the grid's first visible child.
 */
package com.android.otengge.activity.adapter;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.otengge.R;
import com.android.otengge.sdk.ProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductAdapter extends ExBaseBitmapAdapter<ProductInfo> {

    public ProductAdapter(Context context) {
        super(context);
    }

    public class ViewHolder  {
        public ImageView thumb;
        public ImageView state; //new标识
        public TextView title;
        public TextView price;
        public TextView like;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A fresh cell is inflated and its views cached in a ViewHolder tag; recycled cells
            // reuse that holder.
            convertView = getLayoutInflater().inflate(R.layout.product_grid_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.product_thumb);
            holder.state = (ImageView) convertView.findViewById(R.id.product_state);
            holder.title = (TextView) convertView.findViewById(R.id.product_title);
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            holder.like = (TextView) convertView.findViewById(R.id.product_like_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductInfo info = getItem(position);
        if (info != null) {
            holder.title.setText(info.title);
            holder.price.setText(highlight("￥" + info.price));
            holder.like.setText(info.likeNum+"人在抢");
            // Hidden first so that a recycled cell never keeps the badge of its previous item; it
            // stays hidden when the date can't be parsed.
            holder.state.setVisibility(View.GONE);

            // Tagging before the request lets bitmapLoaded match the returned path to this view.
            holder.thumb.setTag(info.imgUrl);
            if (getBitmapManager() != null) {
                getBitmapManager().requestPhotoFolderThumbnail(position,
                        holder.thumb, info.imgUrl, -1, R.drawable.ic_default_photo);
            }

            //今天零点之后发布的商品显示new标识
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            // Formatting today with the date-only pattern, then parsing it back into d1, yields
            // midnight at the start of today in the default time zone.
            String createTime = formatter.format(curDate);

            SimpleDateFormat sdf1 = null;
            try {
                sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d1 = sdf1.parse(createTime);

                // info.date must follow "yyyy-MM-dd HH:mm:ss"; any other form throws a
                // ParseException, which is caught below.
                Date d2 = sdf2.parse(info.date);

                // The test is strictly later: an item stamped 09:30 today shows the badge, while
                // one stamped exactly 00:00:00 today or 23:59 yesterday does not.
                if (d2.getTime() > d1.getTime()) {
                    holder.state.setVisibility(View.VISIBLE);
                } else {
                    holder.state.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ExLog.d("test" , "createTime =" + createTime + ", info.date =" + info.date);


        }
        return convertView;
    }
    /**
     * 突出显示金额
     */
    public SpannableStringBuilder highlight(String value) {
        SpannableStringBuilder style = new SpannableStringBuilder(value);
        int s = value.indexOf("￥");
        // For "￥9.90", s is 0 and e is 2, so only "9" is enlarged; for "￥45", e is -1 and the span
        // runs from 1 to the end.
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
                        // Child 0 is whichever cell is first visible when the load finishes, and
                        // the bitmap goes to its thumb. Any exception here falls back to the
                        // inherited handling.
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

}
