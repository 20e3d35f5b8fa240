/*
 * Wraps the push SDK's PushManager singleton. initialize and stopService both hand the SDK the
 * application context rather than the caller's context. initParams reads PUSH_APPID,
 * PUSH_APPSECRET and PUSH_APPKEY from the manifest meta-data of the app's own package into static
 * fields, then logs them with the secret masked. When the package has no meta-data, the fields
 * keep their previous values.
 */
package com.android.otengge.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.exsdk.ExLog;

import com.igexin.sdk.PushManager;

public class GeTuiPushManager {

	private static final String TAG = "GeTuiPushManager";

	// 第三方应用申请的推送业务应用ID，对应不同推送业务的消息推送
	private static String mAppid = "";
	// 第三方应用向个推平台申请的业务授权码，用于鉴定合法使用访问权限
	private static String mAppsecret = "";
	// 第三方应用的唯一身份标识
	private static String mAppkey = "";
	// 第三方应用向个推平台申请的与appkey对应的主设备唯一标识
	private static final String MASTERSECRET = "YOUR_MASTER_SECRET";

	public static void initialize(Context context) {
		PushManager.getInstance().initialize(context.getApplicationContext());
	}

	public static void stopService(Context context) {
        PushManager.getInstance().stopService(context.getApplicationContext());
    }
	
	public static void initParams(Context context){
		String packageName = context.getApplicationContext().getPackageName();
		
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				mAppid = applicationInfo.metaData.getString("PUSH_APPID");
				mAppsecret = applicationInfo.metaData.getString("PUSH_APPSECRET");
				
				// The key is read with get() and toString(), so a non-string value, such as a
				// number that the manifest parser stores as an Integer, still comes out as text.
				// When the key is absent, the field becomes null.
				mAppkey = null == applicationInfo.metaData.get("PUSH_APPKEY") ? 
						null : applicationInfo.metaData.get("PUSH_APPKEY").toString();
			}
			
			ExLog.d(TAG, "mAppid = " + mAppid);
			// 不输出密钥内容
			ExLog.d(TAG, "mAppsecret = " + (mAppsecret == null ? null : "***"));
			ExLog.d(TAG, "mAppkey = " + mAppkey);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
