/*
 * Hosts one FragmentSubPageEx chosen by the EXTRA_TYPE extra and gives it a title and a catalog
 * URL as arguments. The title comes from an optional EXTRA_PRODUCT and falls back to a fixed text
 * for each type. Once a fragment attaches, the title bar's back button is shown and closes the
 * screen. The custom title bar itself is only set up on API 11 and up.
 */
package com.android.otengge.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.otengge.R;
import com.android.otengge.activity.fragment.FragmentSubPageEx;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.sdk.umeng.UFragmentActivity;

public class MainShowActivity extends UFragmentActivity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_show_layout);
		initActionBar();
		initFragment();
	}

	@TargetApi(11)
	private void initActionBar() {
		if (Build.VERSION.SDK_INT >= 11) {
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF7F00));
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setCustomView(R.layout.main_title_bar);
		}
	}

	private void initFragment() {
		Intent intent = getIntent();
		// 0: banner topic page, 1: brand sale page
		int type = intent.getIntExtra("EXTRA_TYPE", 0);
		ProductInfo info = (ProductInfo)intent.getSerializableExtra("EXTRA_PRODUCT");
		FragmentTransaction transaction;
		Fragment fragment;
		// Types other than 0 and 1 add no fragment, so the content frame stays empty and the back
		// button is never shown.
		if(type == 0){
			transaction = getSupportFragmentManager().beginTransaction();
			fragment = new FragmentSubPageEx();
			Bundle budle = new Bundle();
			budle.putString("EXTRA_TITLE", (info != null) ? info.title : "专题活动");
			budle.putString("EXTRA_URL", "http://catalog.example/index.php?m=index&a=cate&cid=46");
			fragment.setArguments(budle);
			transaction.replace(R.id.content_frame, fragment).commit();
		}else if(type == 1){
			transaction = getSupportFragmentManager().beginTransaction();
			fragment = new FragmentSubPageEx();
			Bundle budle = new Bundle();
			// With no product extra, type 1 gets the fixed brand-sale title and the cid=47 catalog
			// URL.
			budle.putString("EXTRA_TITLE", (info != null) ? info.title : "品牌特卖");
			budle.putString("EXTRA_URL", "http://catalog.example/index.php?m=index&a=cate&cid=47");
			fragment.setArguments(budle);
			transaction.replace(R.id.content_frame, fragment).commit();
		}
	}
	
	@Override
	@TargetApi(11)
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (Build.VERSION.SDK_INT >= 11) {
			// This needs the custom view set by initActionBar, which onCreate calls before
			// initFragment commits the fragment.
			View backButton = getActionBar().getCustomView().findViewById(R.id.title_back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainShowActivity.this.finish();
				}
			});
		}
	}
}
