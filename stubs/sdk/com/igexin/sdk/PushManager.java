/*
 * Stand-in for the push service's SDK, which can't be had here: the members the app calls, doing
 * nothing. The service's messages reach the app as the broadcast that GeTuiPushReceiver is
 * registered for in the manifest; a test or a run sends that broadcast itself.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
	}

	public void stopService(Context context) {
	}
}
