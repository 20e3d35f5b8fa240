package com.android.otengge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import catalog.CatalogServer;

import com.android.otengge.sdk.ProductDataCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
        Field instance = ProductDataCache.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
}
