/*
 * Reports each resumed-to-paused span of a fragment to the analytics as a page named by the
 * subclass.
 */
package com.android.otengge.sdk.umeng;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public abstract class UFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(getFragmentName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getFragmentName());
	}

	/**
	 * Called at both resume and pause, so a stable name lets each page start match its end.
	 */
	public abstract String getFragmentName();
}
