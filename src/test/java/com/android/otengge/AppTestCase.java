package com.android.otengge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import catalog.CatalogServer;

import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.sdk.ProductDataCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with the catalog site stand-in on loopback as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static CatalogServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CatalogServer(CatalogServer.DATA);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The product cache is a process-wide singleton: each test starts with none. */
    @Before
    public void resetCache() throws Exception {
        setStatic(ProductDataCache.class, "mInstance", null);
        server.requests().clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** How many requests for a URL ending in suffix the stand-in has had. */
    static long requests(String suffix) {
        return server.requests().stream().filter(r -> r.endsWith(suffix)).count();
    }

    static String cid(int cid) {
        return "cid=" + cid;
    }

    /** The main tabs with the home list filled. */
    static MainTabActivity startMain() throws InterruptedException {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> titles(main).size() == 5);
        return main;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.product_list);
    }

    /** The product titles the shown list holds, row by row. */
    static List<String> titles(Activity activity) {
        ListView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int row = list.getHeaderViewsCount(); list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            for (int cell : new int[] {R.id.product_one, R.id.product_two, R.id.product_three}) {
                View item = view.findViewById(cell);
                if (item != null && item.getVisibility() == View.VISIBLE) {
                    titles.add(((TextView) item.findViewById(R.id.product_title)).getText().toString());
                }
            }
        }
        return titles;
    }

    static TextView titleView(Activity activity, int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
