package com.android.otengge;

import android.exsdk.ExLog;

/**
 * The app's log, written through ExLog and so under its DEBUG switch.
 */
public class MLog {
	public static void d(String TAG, String message) {
		ExLog.d(TAG, message);
	}

	public static void e(String TAG, String message) {
		ExLog.e(TAG, message);
	}
}
