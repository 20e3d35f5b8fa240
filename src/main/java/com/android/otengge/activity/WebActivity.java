/*
 * Reuses the detail screen's web page and title bar, hides the bottom bar and split line after
 * creation, and reports its own activity name.
 */
package com.android.otengge.activity;

import android.os.Bundle;

public class WebActivity extends DetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayBottomActionBar(false);
	}

	@Override
	public String geActivityName() {
		return "我的淘宝";
	}
}
