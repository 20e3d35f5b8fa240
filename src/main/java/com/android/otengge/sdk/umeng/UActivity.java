/*
 * Reports each screen to Umeng analytics: on resume it opens a page under the name the subclass
 * returns from geActivityName and resumes session timing, and on pause it closes both.
 */
package com.android.otengge.sdk.umeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public abstract class UActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();

		// 统计页面
		MobclickAgent.onPageStart(geActivityName());
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(geActivityName());
		MobclickAgent.onPause(this);
	}

	public abstract String geActivityName();
}
