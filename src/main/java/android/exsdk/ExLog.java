/*
 * Gates android.util.Log calls on the compile-time DEBUG flag and prefixes each message with the
 * caller's tag; with DEBUG false every call is a no-op.
 */
package android.exsdk;

import android.util.Log;

import java.text.SimpleDateFormat;

public class ExLog {
	/** 调试log日志开关，为true时，打印调试日志 */
	public static final boolean DEBUG = false;
	private static final String TAG = "LOG";
	
	/**
	 * The TAG parameter hides the class field, so d("Net", "up") logs "Net---->up" under tag Net.
	 */
	public static void d(String TAG, String message) {
		if (ExLog.DEBUG) {
			Log.d(TAG, TAG + "---->" + message);
		}
		
	}
	
	public static void e(String TAG, String message) {
		if (ExLog.DEBUG) {
			Log.e(TAG, TAG + "---->" + message);
		}
		
	}
	
	public static void v(String TAG, String message) {
		if (ExLog.DEBUG) {
			Log.v(TAG, TAG + "---->" + message);
		}
		
	}
	
	private static final SimpleDateFormat sdf_24 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	public static void writerLog(String log) {
	}
}
