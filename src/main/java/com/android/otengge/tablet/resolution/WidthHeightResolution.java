package com.android.otengge.tablet.resolution;

import android.exsdk.utils.SystemUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.otengge.R;

/**
 * View sizes from the phone dimens, or their tablet_ twins on a tablet.
 */
public class WidthHeightResolution {
	/**
	 * Makes the drawer icon a square as high as a drawer row.
	 */
	public static void adjustDrawerItem(ImageView imageView) {
		int size = (int) imageView.getResources().getDimension(SystemUtils.isTablet()
				? R.dimen.tablet_drawer_list_item_height : R.dimen.drawer_list_item_height);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = size;
		params.height = size;
		imageView.setLayoutParams(params);
	}
}
