/*
 * Receives push broadcasts and acts on the "action" extra. Action 10001 carries a byte payload
 * whose text turns push messages on or off through ConfigInit. When that text ends with "10003"
 * instead, a fixed notification is shown while push messages are enabled. Action 10002 only logs
 * the client id, and any other action is ignored.
 */
package com.android.otengge.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.exsdk.ExLog;
import android.os.Bundle;

import com.android.otengge.ConfigInit;
import com.android.otengge.sdk.AppNotification;

public class GeTuiPushReceiver extends BroadcastReceiver{
	private static final String TAG = "GeTuiPushReceiver";	
	private static final String TOGGLE_PUSH_MESSAGE_ENABLED = "10001";
	private static final String TOGGLE_PUSH_MESSAGE_DISABLED = "10002";
	private static final String MESSAGE_NOTIFY = "10003";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		ExLog.d(TAG, "onReceive() action=" + bundle.getInt("action"));

		// A missing "action" key reads as 0 and falls to default. The case numbers are action
		// codes and are separate from the payload string constants that share the same digits.
		switch (bundle.getInt("action")) {
		case 10001: // message data
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);
				ExLog.d(TAG, "Got Payload:" + data);
				if (data != null){
					// The toggle codes must equal the whole payload, while the notify code only
					// has to end it, so a payload such as "x10003" also notifies.
					if(data.equals(TOGGLE_PUSH_MESSAGE_ENABLED)){
						//开启推送
						ConfigInit.setPushMessageEnabled(true);
					}else if(data.equals(TOGGLE_PUSH_MESSAGE_DISABLED)){
						//关闭推送
						ConfigInit.setPushMessageEnabled(false);
					}else if(data.endsWith(MESSAGE_NOTIFY)){
						//通知消息
						if(ConfigInit.isPushMessageEnabled()){
							// This is reached only while push messages are enabled, and it always
							// uses AppNotification.ID_ACTIVE.
							AppNotification an = new AppNotification(context);	
							String title = "折否又有新活动了";
							String content = "折否又有新活动了,快来瞧瞧吧!";
							an.showNotification(AppNotification.ID_ACTIVE, title, content);
						}
					}
				}
			}
			break;
		case 10002: // client id
			String cid = bundle.getString("clientid");
			ExLog.d(TAG, "clientid=" + cid);
			break;
		default:
			break;
		}		
	}
}
