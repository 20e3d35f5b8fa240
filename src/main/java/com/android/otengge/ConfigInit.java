package com.android.otengge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings the app saves, kept across restarts.
 */
public class ConfigInit {
	private static final String PREFERENCES_NAME = "config";
	private static final String KEY_WIFI_SETTING = "wifi_setting";
	private static final String KEY_PUSH_MESSAGE = "push_message";

	static SharedPreferences getPreferences() {
		return MainApp.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Off at first: pictures load over any network.
	 */
	public static boolean isWifiSettingEnabled() {
		return getPreferences().getBoolean(KEY_WIFI_SETTING, false);
	}

	public static void setWifiSettingEnabled(boolean enabled) {
		getPreferences().edit().putBoolean(KEY_WIFI_SETTING, enabled).commit();
	}

	/**
	 * On until a push message turns it off.
	 */
	public static boolean isPushMessageEnabled() {
		return getPreferences().getBoolean(KEY_PUSH_MESSAGE, true);
	}

	public static void setPushMessageEnabled(boolean enabled) {
		getPreferences().edit().putBoolean(KEY_PUSH_MESSAGE, enabled).commit();
	}
}
