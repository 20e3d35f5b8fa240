/*
 * Sends the push message broadcast with chosen payloads and checks, through Robolectric's
 * NotificationManager shadow, which payloads leave a notification with id 50001 and where tapping
 * it leads.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.otengge.activity.MainShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {

    /** Sends the broadcast the push service sends for a message. */
    private static void push(String payload) {
        Intent message = new Intent("com.igexin.sdk.action.PUSH_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes());
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // Runs the queued receiver work on the main looper so the notification is posted before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notifyMessagePostsUnlessPushIsTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload with a prefix before an underscore still posts.
        push("20261216_10003");
        Notification posted = shadowOf(notifications).getNotification(50001);
        assertNotNull(posted);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainShowActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, tap.getIntExtra("EXTRA_TYPE", -1));

        // Clears posted notifications so each later check sees only what the following pushes
        // post.
        notifications.cancelAll();
        // After payload 10002, a 10003 posts nothing; after 10001, a 10003 posts again.
        push("10002");
        push("10003");
        assertNull(shadowOf(notifications).getNotification(50001));
        push("10001");
        push("10003");
        assertNotNull(shadowOf(notifications).getNotification(50001));

        notifications.cancelAll();
        // Payload 10004 posts no notification of any id.
        push("10004");
        assertEquals(0, shadowOf(notifications).size());
    }
}
