/*
 * Robolectric tests that ExReceiverHelper turns media content changes and scan, alarm, mode-switch
 * and Wi-Fi broadcasts into listener calls, and that unRegisterReceiver stops them. Each listener
 * appends a short tag to calls, so one string comparison checks both which callbacks ran and their
 * order. The send and mediaChange helpers run the main looper after each event, because that is
 * where receivers and observers run.
 */
package android.exsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExReceiverHelperTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty calls and a
     * fresh helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder calls = new StringBuilder();
    private final ExReceiverHelper helper = new ExReceiverHelper(app);

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void mediaChange(Uri uri) {
        app.getContentResolver().notifyChange(uri, null);
        // idleFor also moves the fake clock forward 300 ms, so three changes span 900 ms of clock
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void mediaChangesWithinASecondGiveOneCallbackEach() {
        helper.registerMediaChangeReceiver(new ExReceiverHelper.MediaChangeListener() {
            public void onPhotoChanged() { calls.append("photo;"); }
            public void onVideoChanged() { calls.append("video;"); }
            public void onAudioChanged() { calls.append("audio;"); }
            public void onFileChanged() { calls.append("file;"); }
        });
        mediaChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mediaChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mediaChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Three image changes inside a second give no callback yet. After one more quiet second,
        // exactly one photo call is expected.
        assertEquals("", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("photo;", calls.toString());

        mediaChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        mediaChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // A Files URI with an id appended counts as a file change. The three kinds changed
        // together each give one call, in this order.
        mediaChange(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "7"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("photo;video;audio;file;", calls.toString());

        helper.unRegisterReceiver();
        // After unregistering, the same image change must add nothing.
        mediaChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("photo;video;audio;file;", calls.toString());
    }

    @Test
    public void scanAlarmAndModeSwitchBroadcastsReachTheirListeners() {
        helper.registerScanReceiver(new ExReceiverHelper.ScanListener() {
            public void onSystemMediaScaned() { calls.append("scanned;"); }
            public void onLocalMediaScaned() { calls.append("local;"); }
            public void onSdcardUnMounted() { calls.append("unmounted;"); }
        });
        helper.registerAlarmReceiver(() -> calls.append("alarm;"));
        helper.registerAntecReceiver(() -> calls.append("switch;"));

        Uri card = Uri.parse("file:///sdcard");
        // Expected results: scanner finished gives scanned, mounted gives nothing, eject gives
        // unmounted and the desk clock alert gives alarm. Of the switch states 3, 12 and 15, only
        // the first two give switch.
        send(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, card));
        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        send(new Intent(Intent.ACTION_MEDIA_EJECT, card));
        send(new Intent("com.android.deskclock.ALARM_ALERT"));
        send(new Intent(ExReceiverHelper.ANTEC_ANDIA_SWITCHSTATUS_ACTION).putExtra("state", 3));
        send(new Intent(ExReceiverHelper.ANTEC_ANDIA_SWITCHSTATUS_ACTION).putExtra("state", 12));
        send(new Intent(ExReceiverHelper.ANTEC_ANDIA_SWITCHSTATUS_ACTION).putExtra("state", 15));
        assertEquals("scanned;unmounted;alarm;switch;switch;", calls.toString());

        helper.unRegisterReceiver();
        // The other alarm action, sent after unregistering, must record nothing.
        send(new Intent("com.android.alarmclock.ALARM_ALERT"));
        assertEquals("scanned;unmounted;alarm;switch;switch;", calls.toString());
    }

    @Test
    public void wifiListenerHearsOnlyChanges() throws Exception {
        helper.registerWifiReceiver(connected -> calls.append(connected).append(';'));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(info);
        Intent network = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));

        // The network is connected but the Wi-Fi info has no IP address, so no change is reported.
        send(network);
        assertEquals("no address yet, no change", "", calls.toString());
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.10"));
        // With an address, the first broadcast reports true and the identical second one reports
        // nothing.
        send(network);
        send(network);
        assertEquals("true;", calls.toString());
        // The all-zero address counts as disconnected: false once, then nothing for the repeat.
        shadowOf(info).setInetAddress(InetAddress.getByName("0.0.0.0"));
        send(network);
        send(network);
        assertEquals("true;false;", calls.toString());
        // A disabled-state broadcast is expected to report false again, even though false was
        // already the last value.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals("true;false;false;", calls.toString());
    }
}
