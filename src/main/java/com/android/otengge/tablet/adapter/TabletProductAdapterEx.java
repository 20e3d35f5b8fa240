/*
 * Shows a flat list of ProductInfo in three-column rows, where each list row holds three product
 * slots filled from consecutive items. getCount, onScroll and getView translate between row
 * positions and item indices by multiplying or dividing by NUM_COLUMN. Each slot keeps its
 * absolute item index as its tag, so the shared click listener can look up the item and open its
 * detail screen. Prices get a larger size on the whole-number part, and a badge marks items whose
 * date falls after the start of the current day.
 */
package com.android.otengge.tablet.adapter;

import android.app.Activity;
import android.content.Context;
import android.exsdk.ExLog;
import android.exsdk.adapter.ExBaseBitmapAdapter;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class TabletProductAdapterEx extends ExBaseBitmapAdapter<ProductInfo>{
	/**
	 * Item count per row. The row layout has exactly three fixed slots filled in getView, so
	 * changing this value also needs a matching layout and holder.
	 */
	private static int NUM_COLUMN = 3 ; // 每行显示商品数
	public TabletProductAdapterEx(Context context) {
		super(context);
	}
	
	/**
	 * Returns the number of rows, not items, rounded up so a partial last row still shows; e.g. 7
	 * items give 7/3 + 1 = 3 rows, 6 give 2, and 0 stays 0.
	 */
	@Override
	public int getCount() {
		int total = super.getCount();
		if(total != 0) {
			if(total % NUM_COLUMN == 0) {
				return total/NUM_COLUMN;
			}else {
				return total/NUM_COLUMN + 1;
			}
		}
		return total;
	}
	
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
		// The list reports rows, so the visible range is scaled to item indices for thumbnail
		// loading, starting one row early; e.g. firstVisibleItem 2 and visibleItemCount 4 give
		// items 3 up to 18.
		if (getBitmapManager() != null) {
			getBitmapManager().setVisibleRows((firstVisibleItem - 1) * NUM_COLUMN, (firstVisibleItem + visibleItemCount) * NUM_COLUMN);
			mFirstVisibleItem = (firstVisibleItem - 1) * NUM_COLUMN;
			mLastVisibleItem = (firstVisibleItem + visibleItemCount) * NUM_COLUMN;
			ExLog.d(TAG, "mFirstVisibleItem = " + mFirstVisibleItem + ", mLastVisibleItem = " + mLastVisibleItem);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.tablet_product_list_item, null);
			holder = new ViewHolder();
			holder.product_one = convertView.findViewById(R.id.product_one);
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
			holder.like_2 = (TextView) holder.product_two.findViewById(R.id.product_like_num);
			
			holder.product_three = convertView.findViewById(R.id.product_three);
			holder.thumb_3 = (ImageView) holder.product_three.findViewById(R.id.product_thumb);
			holder.state_3 = (ImageView) holder.product_three.findViewById(R.id.product_state);
			holder.title_3 = (TextView) holder.product_three.findViewById(R.id.product_title);
			holder.price_3 = (TextView) holder.product_three.findViewById(R.id.product_price);
			holder.like_3 = (TextView) holder.product_three.findViewById(R.id.product_like_num);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row position p covers items 3p, 3p+1 and 3p+2; e.g. row 2 shows items 6, 7 and 8.
		ProductInfo info0 = getItem(NUM_COLUMN * position);
		updateProductOne(info0, holder, NUM_COLUMN * position);
		
		ProductInfo info1 = getItem(NUM_COLUMN * position + 1);
		updateProductTwo(info1, holder, NUM_COLUMN * position + 1);
		
		ProductInfo info2 = getItem(NUM_COLUMN * position + 2);
		updateProductThree(info2, holder, NUM_COLUMN * position + 2);
	
		return convertView;
	}
	
	/**
	 * The slot's tag is set to the absolute item index before the null check so the click listener
	 * always reads a current index. When info is null the slot is made INVISIBLE rather than GONE,
	 * keeping its width so the other slots stay in their columns.
	 */
	private void updateProductOne(ProductInfo info, ViewHolder holder, int position) {
		holder.product_one.setTag(position);
		holder.product_one.setOnClickListener(mOnClickListener);
		if(info != null) {
			holder.title_1.setText(info.title);
			holder.price_1.setText(highlight("￥" + info.price));
			holder.like_1.setText(info.likeNum + "人在抢");
			// The badge is hidden first so a recycled row never keeps the badge of the item it
			// showed before.
			holder.state_1.setVisibility(View.GONE);
			holder.thumb_1.setTag(info.imgUrl);
			if (getBitmapManager() != null) {
				getBitmapManager().requestPhotoFolderThumbnail(position, holder.thumb_1, info.imgUrl, -1L, R.drawable.ic_default_photo);
			}
			
			// Formatting now as "yyyy-MM-dd" and parsing it back truncates the time to midnight of
			// today, the threshold for the new badge.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");                     
			Date curDate = new  Date(System.currentTimeMillis()); 
			String createTime = formatter.format(curDate);  
			try {
				SimpleDateFormat formatDateOld = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatDateNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateOld = formatDateOld.parse(createTime);
				Date dateNew = formatDateNew.parse(info.date);
				// Any item dated after today's midnight gets the badge; e.g. an item at 10:00:00
				// today shows it, one at 23:59:59 yesterday does not. If info.date fails to parse,
				// the badge stays hidden from the earlier step.
				if(dateNew.getTime() > dateOld.getTime()) {
					// new
					holder.state_1.setVisibility(View.VISIBLE);
				}else {
					holder.state_1.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ExLog.d("test", "createTime =" + createTime + ", info.date =" + info.date);
			holder.product_one.setVisibility(View.VISIBLE);
		}else {
			holder.product_one.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same steps as updateProductOne, applied to the second slot's views.
	 */
	private void updateProductTwo(ProductInfo info, ViewHolder holder, int position) {
		holder.product_two.setTag(position);
		holder.product_two.setOnClickListener(mOnClickListener);
		if(info != null) {
			holder.title_2.setText(info.title);
			holder.price_2.setText(highlight("￥" + info.price));
			holder.like_2.setText(info.likeNum + "人在抢");
			holder.state_2.setVisibility(View.GONE);
			holder.thumb_2.setTag(info.imgUrl);
			if (getBitmapManager() != null) {
				getBitmapManager().requestPhotoFolderThumbnail(position, holder.thumb_2, info.imgUrl, -1L, R.drawable.ic_default_photo);
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");                     
			Date curDate = new  Date(System.currentTimeMillis()); 
			String createTime = formatter.format(curDate);  
			try {
				SimpleDateFormat formatDateOld = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatDateNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateOld = formatDateOld.parse(createTime);
				Date dateNew = formatDateNew.parse(info.date);
				if(dateNew.getTime() > dateOld.getTime()) {
					// new
					holder.state_2.setVisibility(View.VISIBLE);
				}else {
					holder.state_2.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ExLog.d("test", "createTime =" + createTime + ", info.date =" + info.date);
			holder.product_two.setVisibility(View.VISIBLE);
		}else {
			holder.product_two.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same steps as updateProductOne, applied to the third slot's views.
	 */
	private void updateProductThree(ProductInfo info, ViewHolder holder, int position) {
		holder.product_three.setTag(position);
		holder.product_three.setOnClickListener(mOnClickListener);
		if(info != null) {
			holder.title_3.setText(info.title);
			holder.price_3.setText(highlight("￥" + info.price));
			holder.like_3.setText(info.likeNum + "人在抢");
			holder.state_3.setVisibility(View.GONE);
			holder.thumb_3.setTag(info.imgUrl);
			if (getBitmapManager() != null) {
				getBitmapManager().requestPhotoFolderThumbnail(position, holder.thumb_3, info.imgUrl, -1L, R.drawable.ic_default_photo);
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");                     
			Date curDate = new  Date(System.currentTimeMillis()); 
			String createTime = formatter.format(curDate);  
			try {
				SimpleDateFormat formatDateOld = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatDateNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateOld = formatDateOld.parse(createTime);
				Date dateNew = formatDateNew.parse(info.date);
				if(dateNew.getTime() > dateOld.getTime()) {
					// new
					holder.state_3.setVisibility(View.VISIBLE);
				}else {
					holder.state_3.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ExLog.d("test", "createTime =" + createTime + ", info.date =" + info.date);
			holder.product_three.setVisibility(View.VISIBLE);
		}else {
			holder.product_three.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shared by all slots: the tag holds the absolute item index set in the update methods, so
	 * getItem here addresses the flat item list, not rows. Any exception, such as a missing tag or
	 * a context that is not an Activity, ends the click without action.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = (Integer)v.getTag();
				ProductInfo info = getItem(position);
				if (info != null) {
					MainApp.startDetailActivity((Activity) getContext(), info);
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Caches the views of the three slots of one row, found once per inflated row so recycled rows
	 * skip the lookups.
	 */
	public class ViewHolder {
		public View product_one;
		public ImageView thumb_1;
		public ImageView state_1;
		public TextView title_1;
		public TextView price_1;
		public TextView like_1;
		
		public View product_two;
		public ImageView thumb_2;
		public ImageView state_2;
		public TextView title_2;
		public TextView price_2;
		public TextView like_2;
		
		public View product_three;
		public ImageView thumb_3;
		public ImageView state_3;
		public TextView title_3;
		public TextView price_3;
		public TextView like_3;
	}
	
	public class ViewItem {
		public View product;
		public ImageView thumb;
		public ImageView state;
		public TextView title;
		public TextView price;
		public TextView like;
	}
	
	/**
	 * Enlarges the digits between the currency sign and the first decimal point, or up to the end
	 * when there is no point; e.g. "￥12.50" gives indices 0 and 3, so only "12" is enlarged, while
	 * "￥12" enlarges indices 1 to 3.
	 */
	public SpannableStringBuilder highlight(String content)  
    {  
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);  
        int indexPrice = content.indexOf("￥");
        int indexPoint = content.indexOf(".");
        if(indexPoint == -1) {
        	int highSize = (int)getContext().getResources().getDimension(R.dimen.tablet_price_large_size);
    	    CharacterStyle span_0 = new AbsoluteSizeSpan(highSize);
            spannable.setSpan(span_0, indexPrice + 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
        	int highSize = (int)getContext().getResources().getDimension(R.dimen.tablet_price_large_size);
    	    CharacterStyle span_1 = new AbsoluteSizeSpan(highSize);
            spannable.setSpan(span_1, indexPrice + 1, indexPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    } 

	/**
	 * For item position 0 in a GridView, when the view's tag still equals the loaded uri, the
	 * bitmap goes straight into the product_thumb found first in the list's first child, then
	 * returns. All other cases, and any exception on that path, fall through to the base handling.
	 */
	@Override
    public void bitmapLoaded(final Bitmap bitmap, final ImageView imageView, final String uri, final int position) {
        if (bitmap != null && !bitmap.isRecycled() && imageView != null && position == 0) {
        	try {
            	if (getAbsListView() != null && getAbsListView() instanceof GridView &&
            			uri != null && uri.equals(imageView.getTag())) {
	        		ImageView imageView2 = (ImageView) getAbsListView().getChildAt(0).findViewById(R.id.product_thumb);
	    			imageView2.setImageBitmap(bitmap);
	    			return;
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		super.bitmapLoaded(bitmap, imageView, uri, position);
    }
}
