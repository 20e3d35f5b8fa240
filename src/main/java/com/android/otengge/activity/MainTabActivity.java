/*
 * Main screen with five tabs built from three parallel arrays. Each tab gets a fragment class,
 * icon and name from those arrays, plus a URL from MainApp.TAB_URL at the same index. It opens on
 * the home tab at index 2 and forwards repeat taps on that tab to the home fragment recorded when
 * it attaches. On create it also sets up analytics and push, checks a remote page for a newer app
 * version, and takes a reference on the shared product cache, which onDestroy releases and clears.
 * The back key needs two presses within two seconds to exit.
 */
package com.android.otengge.activity;

import android.annotation.TargetApi;
import android.exsdk.ExLog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.activity.fragment.FragmentMainPageEx;
import com.android.otengge.activity.fragment.FragmentMine;
import com.android.otengge.activity.fragment.FragmentSubPageEx;
import com.android.otengge.sdk.AppUpdateManager;
import com.android.otengge.sdk.GeTuiPushManager;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductDataCache;
import com.android.otengge.sdk.VersionInfo;
import com.android.otengge.sdk.umeng.UFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends UFragmentActivity{
	private static final String TAG = "MainTabActivity";
	/**
	 * The three arrays are read by the same index, so they must keep the same length and order.
	 * FRAGMENT_CLASS sets the tab count, and MainApp.TAB_URL must have at least as many entries.
	 */
	private static final Class FRAGMENT_CLASS[] = {FragmentSubPageEx.class,
		FragmentSubPageEx.class, FragmentMainPageEx.class,
		FragmentSubPageEx.class,	FragmentMine.class};
	private static final int TAB_IMAGE[] = {R.drawable.ic_tab_nine_drawable,
		R.drawable.ic_tab_ninty_drawable, R.drawable.ic_tab_home_drawable,
		R.drawable.ic_tab_special_drawable, R.drawable.ic_tab_mine_drawable};
	private static final String TAB_NAME[] = {"9.9包邮","19.9包邮","首页", "品牌特卖", "我的"};	
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private long mExitTime;
	private AppUpdateManager mAppUpdateManager;
	private HtmlPaserManager mHtmlPaserManager;
	private FragmentMainPageEx mMainFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.main_tab_layout);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		GeTuiPushManager.initialize(MainTabActivity.this);
		initActionBar();		
		initView();		
		checkVersion();
		// Paired with removeRefMark in onDestroy.
		ProductDataCache.getInstance().addRefMark();
	}	

	@TargetApi(11)
	private void initActionBar(){
		if (Build.VERSION.SDK_INT >= 11) {
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF7F00));
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setCustomView(R.layout.main_title_bar);
		}
	}
	
	private void initView(){
		layoutInflater = LayoutInflater.from(this);		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setBackgroundDrawable(new ColorDrawable(0xFFF7F7F7));
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = FRAGMENT_CLASS.length;
		for(int i=0; i<count; i++){
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAB_NAME[i]).
					setIndicator(getTabItemView(i));
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_TITLE", TAB_NAME[i]);
			bundle.putString("EXTRA_URL", MainApp.TAB_URL[i]);
			mTabHost.addTab(tabSpec, FRAGMENT_CLASS[i], bundle);			
		}
		// Index 2 is the home tab, whose fragment class is FragmentMainPageEx.
		mTabHost.setCurrentTab(2);
		// Setting a listener here replaces the one the tab widget installed, so it must select the
		// tab itself before telling the home fragment it was tapped.
		mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(2);
				if(mMainFragment != null){
					mMainFragment.onTabClick();
				}
			}
		});
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only fragments attached while tab 2 is current are kept, so mMainFragment becomes the
		// home fragment that receives onTabClick.
		if(mTabHost != null && mTabHost.getCurrentTab() == 2){
			mMainFragment = (FragmentMainPageEx)fragment;
		}
	}
	
	private View getTabItemView(int index){
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.tab_imageview);
		imageView.setImageResource(TAB_IMAGE[index]);
		TextView textView = (TextView)view.findViewById(R.id.tab_textview);
		textView.setText(TAB_NAME[index]);
		return view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// mExitTime starts at 0, so the first press always shows the toast. For example, a second
		// press 1500 ms later gives 1500, which is not over 2000, so the activity finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// a second back press within two seconds exits
			if(System.currentTimeMillis() - mExitTime > 2000){
				MainApp.makeToast("再按一次退出");
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			// Back is always consumed here, and every other key goes to the default handling.
			handle = true;
		}else{			
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the reference taken in onCreate and empties the cache before the activity goes
		// away.
		ProductDataCache.getInstance().removeRefMark();
		ProductDataCache.getInstance().clearAll();
		super.onDestroy();
	}

	private void checkVersion() {
		mAppUpdateManager = new AppUpdateManager(this);
		mHtmlPaserManager = new HtmlPaserManager();
		mHtmlPaserManager.setVersionCheckListener(new HtmlPaserManager.VersionCheckListener() {
			@Override
			public void OnGetVersionInfo(VersionInfo versionInfo) {
				ExLog.d(TAG, "OnGetVersionInfo name = " + versionInfo.appName);
				// A null name is taken as a failed fetch and only shows a network error toast.
				if(versionInfo.appName != null){
					String name = versionInfo.appName;
					// The version is taken from the file name, so "zhefou_1.2.apk" becomes "1.2".
					// It is compared with the local version part by part as numbers.
					String version = name.replace("zhefou_", "").replace(".apk", "");
					try {
						// A positive result means the remote version is newer, which opens the
						// update dialog with the download href. Any exception from the comparison
						// is caught and only printed.
						if(MainApp.compareVersion(version, MainApp.getLocalVersion()) > 0){
							if(mAppUpdateManager != null){
								mAppUpdateManager.showNoticeDialog(version,	versionInfo.href);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MainApp.makeToast("网络异常");
				}
			}
		});
		// The version listener set above receives the result of this query.
		mHtmlPaserManager.queryAppVersion("http://www.app-home.example/app.html");
	}
}
