/*
 * A "mine" page made of account links that open web pages, plus a cache clear, a data-saving
 * toggle stored through ConfigInit, and an app version check. onCreateView builds the items, sets
 * up the shared action bar and the managers, then sets the title from the fragment arguments. A
 * version check is a click that calls queryAppVersion. Its listener compares the remote version
 * with the installed one and either shows an update dialog through AppUpdateManager or shows a
 * toast.
 */
package com.android.otengge.activity.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.exsdk.bitmap.CacheHelper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.otengge.ConfigInit;
import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.sdk.AppUpdateManager;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.VersionInfo;
import com.android.otengge.sdk.umeng.UFragment;
import com.android.otengge.tablet.resolution.TextSizeResolution;

public class FragmentMine extends UFragment implements View.OnClickListener{
	private static final String TAG = "FragmentMine";
	private View mOrderView;
	private View mLogisticsView;
	private View mShopCartView;
	private View mClearView;
	private View mWifiSettingView;
	private CheckBox mWifiCheckBox;
	private View mCheckVersionView;
	private TextView mVersionText;
	private View mContactView;
	private HtmlPaserManager mHtmlPaserManager;
	private AppUpdateManager mAppUpdateManager;
	
	@Override
	public String getFragmentName() {
		return "我的";
	}
	
	@Override                                        
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		initMineItemView(view);
		initActionBar();
		initManager();
		// Assumes the fragment was created with arguments. If getArguments returned null, this
		// line would throw.
		String title = getArguments().getString("EXTRA_TITLE");
		setTitle(title);
		return view;
	}
	
	@SuppressLint("NewApi")
	public void setTitle(CharSequence title) {
		// Sets the standard action bar title directly. Below Honeycomb nothing is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActivity().getActionBar().setTitle(title);
		}
	}

	private void initMineItemView(View view) {
        mOrderView = view.findViewById(R.id.my_order);
        mOrderView.setOnClickListener(this);
        mLogisticsView = view.findViewById(R.id.my_check_logistics);
        mLogisticsView.setOnClickListener(this);
        mShopCartView = view.findViewById(R.id.my_shopping_cart);
        mShopCartView.setOnClickListener(this);
        mClearView = view.findViewById(R.id.my_clear_cache);
        mClearView.setOnClickListener(this);
        mCheckVersionView = view.findViewById(R.id.my_check_version_area);
        mCheckVersionView.setOnClickListener(this);
		mVersionText = (TextView) view.findViewById(R.id.my_version_info);
		// The version label is empty if the package lookup fails.
		mVersionText.setText("当前版本:" + getLocalVersion());
        mWifiSettingView = view.findViewById(R.id.my_wifi_setting_area);
        mWifiSettingView.setOnClickListener(this);
        mWifiCheckBox = (CheckBox) view.findViewById(R.id.my_wifi_checkbox);
        // The saved state is set before the listener is attached, so filling in the initial value
        // neither saves it again nor shows a toast.
        mWifiCheckBox.setChecked(ConfigInit.isWifiSettingEnabled());
        mWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigInit.setWifiSettingEnabled(isChecked);
				MainApp.makeToast(isChecked ? "省流量模式 开启" : "省流量模式关闭");
			}
		});
        mContactView = view.findViewById(R.id.my_contact);
        mContactView.setOnClickListener(this);
        // Each of these views is cast to TextView, so the layout must declare them as text views
        // or the cast throws.
        TextSizeResolution.adjustMineTextSize((TextView) view.findViewById(R.id.my_taobao_title));
        TextSizeResolution.adjustMineTextSize((TextView) view.findViewById(R.id.my_setting_title));
        TextSizeResolution.adjustMineTextSize((TextView)mOrderView);
        TextSizeResolution.adjustMineTextSize((TextView)mLogisticsView);
        TextSizeResolution.adjustMineTextSize((TextView)mShopCartView);
        TextSizeResolution.adjustMineTextSize((TextView)mClearView);
        TextSizeResolution.adjustMineTextSize((TextView) mWifiSettingView.findViewById(R.id.my_wifi_setting));
        TextSizeResolution.adjustMineTextSize((TextView) mCheckVersionView.findViewById(R.id.my_check_version));
        TextSizeResolution.adjustMineTextSize((TextView)mContactView);
	}
	
	@SuppressLint("NewApi")
	private void initActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View customView = getActivity().getActionBar().getCustomView();
            if (customView != null) {
            	customView.findViewById(R.id.title_logo_middle).setVisibility(View.VISIBLE);
            	customView.findViewById(R.id.title_text_middle).setVisibility(View.GONE);
            	// The action bar custom view is shared with the main page, so its title, toggle
            	// and refresh buttons are hidden here.
            	customView.findViewById(R.id.title_name).setVisibility(View.GONE);
            	customView.findViewById(R.id.title_toggle).setVisibility(View.GONE);
            	customView.findViewById(R.id.title_refresh).setVisibility(View.GONE);
            }
		}     
	}
    
    /**
     * Returns an empty string when the lookup throws, and the caller then compares against that.
     */
    private String getLocalVersion() {
    	String version = "";
    	try {
         PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
        		 getActivity().getPackageName(), 0);
         version = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return version;
    }
    
    private void initManager() {
		mHtmlPaserManager = new HtmlPaserManager();
		mHtmlPaserManager.setVersionCheckListener(new HtmlPaserManager.VersionCheckListener() {

			@Override
			public void OnGetVersionInfo(VersionInfo versionInfo) {
				Log.d(TAG, "OnGetVersionInfo name = " + versionInfo.appName);
				// A null app name is treated as a network failure.
				if (versionInfo.appName != null) {
					// Strips the prefix and suffix, e.g. "zhefou_2.10.apk" becomes "2.10". Versions
					// are then compared part by part as numbers, so "2.10" is newer than "2.9".
					String versionName = versionInfo.appName.replace("zhefou_", "").replace(".apk", "");
					// If the comparison throws, the exception is only printed, and the user sees
					// neither a dialog nor a toast.
					try {
						if(MainApp.compareVersion(versionName, getLocalVersion()) > 0){
                             // The listener reads the field when it runs, and mAppUpdateManager is
                             // only assigned after the listener is set in initManager, hence the
                             // null check.
                             if (mAppUpdateManager != null) {
                            	 mAppUpdateManager.showNoticeDialog(versionName, versionInfo.href);
							 }
						} else {
							MainApp.makeToast("当前已是最新版本");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		     	} else {
		     		MainApp.makeToast("网络异常");
		     	}
			}
		});
		mAppUpdateManager = new AppUpdateManager(getActivity());
    }

	@Override
	public void onClick(View v) {
		// Views are compared by identity in separate if blocks. Each clicked view matches at most
		// one of them.
		if (v == mOrderView) {
			MainApp.startWebActivity(getActivity(), "http://h5.m.taobao.com/awp/mtb/olist.htm?sta=4");
		}
		if (v == mLogisticsView) {
			MainApp.startWebActivity(getActivity(), "http://h5.m.taobao.com/awp/mtb/olist.htm?sta=5");
		}
		if (v == mShopCartView) {
			MainApp.startWebActivity(getActivity(), "http://h5.m.taobao.com/awp/base/cart.htm");
		}
		if (v == mClearView) {
			// The file cache is cleared first, then the cookies, then a confirmation toast is
			// shown.
			CacheHelper.doDeleteCacheFile();
			MainApp.clearCookies(getActivity());
			MainApp.makeToast("清除成功");
		}
		if (v == mCheckVersionView) {
			if (mHtmlPaserManager != null) {
				mHtmlPaserManager.queryAppVersion("http://www.app-site.example/app.html");
			}
		}
		if (v == mWifiSettingView) {
			if (mWifiCheckBox != null) {
				// Flipping the box fires its change listener, so saving the setting and the toast
				// stay in one place.
				mWifiCheckBox.setChecked(!mWifiCheckBox.isChecked());
			}
		}
		if (v == mContactView) {
			MainApp.startWebActivity(getActivity(), "http://help.app-site.example/index.php?m=help&a=read&id=3");
		}
	}
}
