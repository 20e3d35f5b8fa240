/*
 * Binds product records to grid cells: the title, the price with its whole-number part enlarged, a
 * like-count caption, and a thumbnail requested asynchronously through the inherited bitmap
 * manager. Each thumb view is tagged with its image URL before the request, and bitmapLoaded later
 * compares the returned path with that tag. For position 0 it can put the bitmap straight into the
 * grid's first child. Every other result goes to the inherited handling.
 */
package com.android.otengge.activity.adapter;

import android.content.Context;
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

public class MProductAdapter extends ExBaseBitmapAdapter<ProductInfo> {

    public MProductAdapter(Context context) {
        super(context);
    }

    public class ViewHolder  {
        public ImageView thumb;
        public TextView title;
        public TextView price;
        public TextView like;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are inflated and looked up only for a fresh cell; recycled cells reuse the
            // ViewHolder stored as their tag, so every field must be rebound below.
            convertView = getLayoutInflater().inflate(R.layout.product_grid_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.product_thumb);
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

            // Set before the request so that bitmapLoaded can check that this view still belongs
            // to the same URL once the image arrives.
            holder.thumb.setTag(info.imgUrl);
            if (getBitmapManager() != null) {
                getBitmapManager().requestPhotoFolderThumbnail(position,
                        holder.thumb, info.imgUrl, -1, R.drawable.ic_default_photo);
            }
        }
        return convertView;
    }
    /**
     * 突出显示金额
     */
    public SpannableStringBuilder highlight(String value) {
        SpannableStringBuilder style = new SpannableStringBuilder(value);
        // Callers pass "￥" plus the price, so s is 0 and the span starts just after the sign. For
        // "￥12.50", e is 3 and the span covers "12"; the sign and ".50" keep the view's own size.
        int s = value.indexOf("￥");
        int e = value.indexOf(".");
        if(e == -1) {//没有小数点的金额
            // getDimension yields pixels as a float, truncated here, and AbsoluteSizeSpan takes
            // that int as a pixel size. With no dot, as in "￥30", the span runs to the end and
            // covers "30".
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
        // Only position 0 takes this path. Its bitmap goes to the thumb of the grid's first child,
        // and only while that child shows position 0 and the path still matches the view's tag.
        // Anything else, or any exception, falls through to the default handling.
        if (bitmap != null && !bitmap.isRecycled() && imageView != null
                && position == 0) {
            try {
                if (getAbsListView() != null && getAbsListView() instanceof GridView
                        && getAbsListView().getFirstVisiblePosition() == 0) {
                    if (filePath != null && filePath.equals(imageView.getTag())) {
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
