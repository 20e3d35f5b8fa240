/*
 * Each public method picks a phone or tablet dimen by SystemUtils.isTablet() and applies it
 * through setTextSize.
 */
package com.android.otengge.tablet.resolution;

import android.exsdk.utils.SystemUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.otengge.R;

/**
 * Text sizes from the phone dimens, or their tablet_ twins on a tablet.
 */
public class TextSizeResolution {
	public static void adjustMineTextSize(TextView textView) {
		setTextSize(textView, SystemUtils.isTablet() ? R.dimen.tablet_mine_setting_size : R.dimen.mine_setting_size);
	}

	public static void adjustSmallTextSize(TextView textView) {
		setTextSize(textView, SystemUtils.isTablet() ? R.dimen.tablet_product_text_size_small : R.dimen.product_text_size_small);
	}

	/**
	 * getDimension already returns pixels, so the unit is PX. Naming sp here would scale the size
	 * a second time.
	 */
	private static void setTextSize(TextView textView, int dimenId) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(dimenId));
	}
}
