/*
 * Posts a status-bar notification that opens MainShowActivity with EXTRA_TYPE 0 when tapped. Only
 * ID_ACTIVE is handled, and any other id makes showNotification do nothing. Each call builds a new
 * Notification and posts it under the same id, so a new message replaces the previous one instead
 * of stacking.
 */
package com.android.otengge.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.otengge.R;
import com.android.otengge.activity.MainShowActivity;

public class AppNotification {
	public static final int ID_ACTIVE = 50001;

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	
	public AppNotification(Context ctx) {
		mContext = ctx;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void showNotification(int ntfID, String tickerText, String content) {
		if (ntfID == ID_ACTIVE) {
			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			// DEFAULT_ALL turns on the default sound, vibration and lights, and FLAG_AUTO_CANCEL
			// removes the notification once it is tapped.
			mNotification.defaults = Notification.DEFAULT_ALL;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			CharSequence contentTitle = "折否新消息";
			
			Intent notificationIntent = new Intent(mContext, MainShowActivity.class); 		
			notificationIntent.putExtra("EXTRA_TYPE", 0); 
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
			mNotification.setLatestEventInfo(mContext, contentTitle, content, contentIntent);

			mNotificationManager.notify(ID_ACTIVE, mNotification);
		}
	}
	
}
