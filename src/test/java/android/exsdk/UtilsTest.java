/*
 * Checks the time string conversions in TimeUtil and the connectivity and device helpers in
 * SystemUtils, the latter against network state set on Robolectric's ConnectivityManager shadow.
 */
package android.exsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.exsdk.utils.SystemUtils;
import android.exsdk.utils.TimeUtil;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void timeStringsConvertBothWaysRoundingTheFraction() {
        // Three fields add up as 1*3600 + 2*60 + 3 = 3723; with two fields the first is minutes,
        // 2*60 + 3 = 123, and a fraction of .600 rounds up to 124 while .400 stays at 123.
        assertEquals(3723, TimeUtil.convertTimeStringToSec("01:02:03"));
        assertEquals(124, TimeUtil.convertTimeStringToSec("02:03.600"));
        assertEquals(123, TimeUtil.convertTimeStringToSec("02:03.400"));
        // A field that is not a number, or a null string, yields 0 rather than an exception.
        assertEquals(0, TimeUtil.convertTimeStringToSec("2:x"));
        assertEquals(0, TimeUtil.convertTimeStringToSec(null));

        assertEquals("01:02:03", TimeUtil.convertSecToTimeString(3723, false));
        // Below one hour the hour field is left out unless the second argument forces it, which
        // gives "00:02:03".
        assertEquals("02:03", TimeUtil.convertSecToTimeString(123, false));
        assertEquals("00:02:03", TimeUtil.convertSecToTimeString(123, true));
    }

    @Test
    public void networkChecksFollowTheConnectivityState() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo noMobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, noMobile);
        // Wifi is registered as connected and mobile as disconnected, and wifi is also the active
        // network; clearing the active network below makes isNetworkConnected false while the wifi
        // entry stays connected.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertTrue(SystemUtils.checkWifiNetworkAvailable(app));
        assertFalse(SystemUtils.checkMobileNetworkAvailable(app));
        assertTrue(SystemUtils.isNetworkConnected(app));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(SystemUtils.isNetworkConnected(app));
        assertFalse("a phone-sized screen", SystemUtils.isTablet());
        // The command exits with status 3, and a nonzero exit is reported as false.
        assertFalse("a failing root command", SystemUtils.rootCommand("exit 3"));
    }
}
