package com.android.otengge.sdk.umeng;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the activity's time to the analytics; its fragments report the pages.
 */
public class UFragmentActivity extends FragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
