/*
 * Checks the launch path from SplashActivity into MainTabActivity. It covers the shortcut request,
 * the first-page fetch that fills ProductDataCache, and the fallback that opens the tabs after
 * about four seconds when the site never answers. It also covers cancelling with back, the five
 * tabs, exiting on a second back, and re-tapping the home tab. Tests that need an unanswered site
 * swap http.proxyPort for the run and put it back afterwards.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.activity.SplashActivity;
import com.android.otengge.sdk.ProductDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

public class StartTest extends AppTestCase {

    /**
     * Counts the INSTALL_SHORTCUT broadcasts Robolectric has recorded for the application, across
     * every activity started in the test.
     */
    private static long shortcutRequests() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void splashAddsShortcutOnceFetchesFirstPageThenOpensMainTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, shortcutRequests());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = nextStarted(splash);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(5, ProductDataCache.getInstance().getDataFromCache(MainApp.NAVIGATION_URL[0]).size());
        assertEquals(3, ProductDataCache.getInstance().getBannerData().size());

        // Taken before the main screen starts, so an unchanged count after it shows the home list
        // came from the cache, not from a new fetch.
        long fetches = requests(cid(0));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        waitFor(() -> titles(main).size() == 5);
        assertEquals("the home page shows the splash's fetch", fetches, requests(cid(0)));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // A second splash in the same application sends no further request, so the count stays at
        // 1.
        assertEquals("the shortcut is asked for once", 1, shortcutRequests());
    }

    /** A site that takes connections and never answers. */
    private interface SilentSiteTest {
        void run() throws Exception;
    }

    /**
     * Points the proxy at a loopback socket that never accepts. Connections queue in its backlog
     * of 50 and no reply comes, which holds the app's fetch open for the whole test body.
     */
    private static void withSilentSite(SilentSiteTest test) throws Exception {
        String port = System.getProperty("http.proxyPort");
        try {
            try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
                test.run();
            }
            // The fetch left hanging is refused now and reports within this test.
            Thread.sleep(300);
            // Runs what the refused fetch posted to the main looper, so its callbacks happen
            // before the next test.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored even if the test body throws, so later tests reach the catalog server
            // again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void splashOpensMainTabsAfterFourSecondsWithoutAnAnswer() throws Exception {
        withSilentSite(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // At 3900 ms nothing has started; another 200 ms brings the total to 4100, past the
            // four-second fallback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(MainTabActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        });
    }

    @Test
    public void backOnSplashCancelsTheLaunch() throws Exception {
        withSilentSite(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Back is pressed before the timeout, and even after 5 s of idling, past the fallback,
            // no activity starts.
            splash.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(splash).peekNextStartedActivity());
        });
    }

    @Test
    public void mainTabsShowFiveTabsWithHomeSelectedAndExitOnSecondBack() throws Exception {
        MainTabActivity main = startMain();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        String[] names = {"9.9包邮", "19.9包邮", "首页", "品牌特卖", "我的"};
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < names.length; i++) {
            View tab = tabHost.getTabWidget().getChildTabViewAt(i);
            assertEquals(names[i], ((TextView) tab.findViewById(R.id.tab_textview)).getText());
            // Only index 2, the home tab, is selected at start.
            assertEquals(i == 2, tab.isSelected());
        }
        assertEquals(View.VISIBLE, titleView(main, R.id.title_logo_middle).getVisibility());
        assertEquals("全部", titleView(main, R.id.title_name).getText());

        // The first back only shows the toast and keeps the activity; the second, sent right
        // after, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingHomeAgainJumpsToTheFirstEntry() throws Exception {
        MainTabActivity main = startMain();
        main.findViewById(R.id.header_menu_1).performClick();
        waitFor(() -> titles(main).contains("碎花连衣裙"));
        assertEquals("女装", titleView(main, R.id.title_name).getText());

        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Tapping the already current home tab goes back to the first entry: the list returns to
        // its first product and the title to its default name.
        tabHost.getTabWidget().getChildTabViewAt(2).performClick();
        waitFor(() -> titles(main).contains("纯棉短袖T恤"));
        assertEquals("全部", titleView(main, R.id.title_name).getText());
    }
}
