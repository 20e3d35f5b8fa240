/*
 * Splash screen that prefetches products and banners for the first navigation page into
 * ProductDataCache, then opens the main tab screen. Message 0 on mHandler starts MainTabActivity
 * and finishes the splash. That message is sent both when the product parse completes and after a
 * four-second delay. The first one handled removes any other pending message 0 and nulls the
 * field, so later sends are skipped by the null checks; pressing back cancels the transition the
 * same way.
 */
package com.android.otengge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductDataCache;
import com.android.otengge.sdk.ProductInfo;

import java.util.List;

public class SplashActivity extends Activity{	
	private HtmlPaserManager mHtmlPaserManager;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
			startActivity(intent);
			finish();
			if(mHandler != null){
				mHandler.removeMessages(0);
				mHandler = null;
			}
		}		
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		Log.d("SplashActivity", "SplashActivity start");
		// The shortcut is added only when MainApp reports it has not been added yet.
		if(!MainApp.isAddShortCut()){
			MainApp.addShortCut();
		}
		mHtmlPaserManager = new HtmlPaserManager();
		mHtmlPaserManager.setBannerPaserListener(new HtmlPaserManager.BannerPaserListener() {
			@Override
			public void OnPaserFinish(List<ProductInfo> infoList) {
				// Results that arrive after the splash has started finishing are not stored.
				if(!isFinishing()){
					ProductDataCache.getInstance().saveBannerData(infoList);
				}
			}
		});
		mHtmlPaserManager.setProductPaserListener(new HtmlPaserManager.ProductPaserListener() {			
			@Override
			public void OnPaserFinish(List<ProductInfo> infoList) {
				if(!isFinishing()){
					// Products are cached under NAVIGATION_URL[0], the same key that is queried
					// below.
					ProductDataCache.getInstance().saveDataToCache(MainApp.NAVIGATION_URL[0], infoList);
					if(mHandler != null){
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		mHtmlPaserManager.queryProductInfo(MainApp.NAVIGATION_URL[0]);
		// go on to the main screen after at most four seconds
		mHandler.sendEmptyMessageDelayed(0, 4000);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels the pending transition so backing out does not open the main screen afterward.
		if(mHandler != null){
			mHandler.removeMessages(0);
			mHandler = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
