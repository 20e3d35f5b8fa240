/*
 * Holds the application's base context and one reusable Toast in static fields filled by onCreate,
 * for code that has no context of its own.
 */
package android.exsdk;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

public class ExApplication extends Application {
	private static Context mContext = null;
	private static Toast mToast = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getBaseContext();
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
	}
	
	/**
	 * 弹出一个系统的Toast
	 * 
	 * @param text
	 *            toast内容
	 */
	public static void makeToast(String text) {
		// Before onCreate runs, mToast is null and the call is silently dropped; afterwards each
		// call replaces the text of the single Toast and shows it again rather than stacking a new
		// one.
		if (mToast != null) {
			mToast.setText(text);
			mToast.show();
		}
	}
	
	/**
	 * 弹出一个系统的Toast
	 * 
	 * @param resource
	 *            toast内容的字符串资源id
	 */
	public static void makeToast(int resource) {
		if (mToast != null) {
			mToast.setText(resource);
			mToast.show();
		}
	}
	
	/**
	 * 返回应用的上下文
	 * 
	 * @return Context
	 */
	public static Context getContext() {
		return mContext;
	}
}
