/*
 * Covers the tab at index 4 of MainTabActivity: rows that open web pages, clearing caches and
 * cookies, the saved wifi setting, and the version check with its offer, download and install
 * steps. The catalog server decides which version is offered. Tests that need no offer set it to
 * 1.0, and offerNewerVersion restores 1.1 afterwards for tests that expect an offer on start.
 * Dialogs are found through ShadowDialog's latest dialog, and network failure comes from pointing
 * the HTTP proxy at a closed port.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.exsdk.bitmap.CacheHelper;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import catalog.CatalogServer;

import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.activity.WebActivity;
import com.android.otengge.activity.dialog.DialogDownLoad;
import com.android.otengge.activity.dialog.DialogVersionAlert;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

public class MineTest extends AppTestCase {

    /**
     * Restores 1.1 as the offered version after each test, so a test that starts the app without
     * setting a version gets an offer on start.
     */
    @After
    public void offerNewerVersion() {
        server.setVersion("1.1");
    }

    /**
     * Starts the main activity and switches to the tab at index 4, idling the looper so that tab's
     * views are created and filled.
     */
    private static MainTabActivity startMine() throws InterruptedException {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Waits until the latest dialog is of the given type and showing, so an earlier dialog of
     * another type does not count.
     */
    private static Dialog waitForDialog(Class<?> type) throws InterruptedException {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowsOpenPagesClearCacheAndShowVersion() throws Exception {
        server.setVersion("1.0");
        MainTabActivity main = startMine();
        assertEquals("当前版本:1.0", ((TextView) main.findViewById(R.id.my_version_info)).getText());
        // Rows and URLs are paired by index; each row starts WebActivity with its URL in
        // EXTRA_URL.
        int[] rows = {R.id.my_order, R.id.my_check_logistics, R.id.my_shopping_cart, R.id.my_contact};
        String[] urls = {"http://h5.m.taobao.com/awp/mtb/olist.htm?sta=4", "http://h5.m.taobao.com/awp/mtb/olist.htm?sta=5",
            "http://h5.m.taobao.com/awp/base/cart.htm", "http://help.app-site.example/index.php?m=help&a=read&id=3"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent page = nextStarted(main);
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("EXTRA_URL"));
        }

        // A thumbnail file and a cookie are made first so the clear can be seen to remove both;
        // the cookie is gone at once, while the file is deleted later, hence the wait.
        File thumb = new File(CacheHelper.CACHE_EXTERNAL_PATH + ".thumb/cached.jpg");
        assertTrue(thumb.createNewFile());
        CookieManager.getInstance().setCookie("http://item.catalog.example", "session=1");
        main.findViewById(R.id.my_clear_cache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertNull(CookieManager.getInstance().getCookie("http://item.catalog.example"));
        waitFor(() -> !thumb.exists());
    }

    @Test
    public void wifiSwitchIsSavedToastedAndSurvivesARestart() throws Exception {
        MainTabActivity main = startMine();
        CheckBox wifi = main.findViewById(R.id.my_wifi_checkbox);
        // The setting starts off; tapping the area turns it on, saves it and shows a toast.
        assertFalse(wifi.isChecked());
        main.findViewById(R.id.my_wifi_setting_area).performClick();
        assertTrue(ConfigInit.isWifiSettingEnabled());
        assertEquals("省流量模式 开启", ShadowToast.getTextOfLatestToast());

        // A newly built activity reads the saved setting, so its box starts checked; tapping the
        // box itself turns the setting off.
        MainTabActivity restarted = startMine();
        CheckBox saved = restarted.findViewById(R.id.my_wifi_checkbox);
        assertTrue(saved.isChecked());
        saved.performClick();
        assertFalse(ConfigInit.isWifiSettingEnabled());
        assertEquals("省流量模式关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkVersionSaysLatestOffersNewerOrReportsNetworkFailure() throws Exception {
        server.setVersion("1.0");
        MainTabActivity main = startMine();
        // The check made on start goes to a different host than the manual check, so each is
        // counted separately; the sleep and the idle after it let the answer be handled before
        // asserting that no dialog appeared.
        waitFor(() -> requests("www.app-home.example/app.html") == 1);
        Thread.sleep(100);
        waitFor(() -> true);
        assertNull("no offer at start for the same version", ShadowDialog.getLatestDialog());

        main.findViewById(R.id.my_check_version_area).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requests("www.app-site.example/app.html"));

        // With the server offering 1.1, the same button now shows the offer dialog instead of the
        // toast.
        server.setVersion("1.1");
        main.findViewById(R.id.my_check_version_area).performClick();
        waitForDialog(DialogVersionAlert.class);

        String port = System.getProperty("http.proxyPort");
        // Binding a loopback socket on a free port and closing it at once leaves a port with
        // nothing listening, so the request through that proxy fails and the network error toast
        // appears; the finally block restores the proxy port.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            main.findViewById(R.id.my_check_version_area).performClick();
            waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void versionsCompareByNumberSoATwoDigitPartIsNewer() throws Exception {
        // The installed version is 1.9 and the offered one 1.10; compared as numbers, 10 is above
        // 9, so an offer follows, whereas comparing the text "1.10" with "1.9" would rank it
        // lower.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
        server.setVersion("1.10");
        MainTabActivity main = startMine();
        // Cancelling the offer on start does not stop the manual check from offering again.
        waitForDialog(DialogVersionAlert.class).findViewById(R.id.button_cancel).performClick();
        main.findViewById(R.id.my_check_version_area).performClick();
        waitForDialog(DialogVersionAlert.class);
    }

    @Test
    public void newerVersionAtStartDownloadsWithProgressThenAsksToInstall() throws Exception {
        MainTabActivity main = startMain();
        Dialog offer = waitForDialog(DialogVersionAlert.class);
        // Accepting the offer closes it and opens the download dialog, which stays open until the
        // file is complete and the install intent has started.
        offer.findViewById(R.id.button_ok).performClick();
        assertFalse(offer.isShowing());
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DialogDownLoad && download.isShowing());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The dialog ends at 100 percent with the full size in kilobytes, then closes itself.
        assertEquals("100%", ((TextView) download.findViewById(R.id.progress_percent)).getText());
        assertEquals("已下载 : 256K / 256K", ((TextView) download.findViewById(R.id.progress_text)).getText());
        assertFalse(download.isShowing());

        // The install intent views the downloaded file with the package archive MIME type; the
        // file name carries the offered version, and its length equals the size the server sends.
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("zhefou_1.1.apk", apk.getName());
        assertEquals(CatalogServer.APK_SIZE, apk.length());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        MainTabActivity main = startMain();
        waitForDialog(DialogVersionAlert.class).findViewById(R.id.button_ok).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog. The sleep and a second of looper time give a download
        // still running time to finish, and neither an install intent nor the file may appear.
        download.findViewById(R.id.button_cancel).performClick();
        assertFalse(download.isShowing());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(new File(CacheHelper.CACHE_EXTERNAL_PATH + "zhefou_1.1.apk").exists());

        // Leaves through header tab 1 and returns to the tab at index 4 before a manual check;
        // cancelling that offer closes it without starting anything.
        main.findViewById(R.id.header_menu_1).performClick();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_check_version_area).performClick();
        waitForDialog(DialogVersionAlert.class).findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
