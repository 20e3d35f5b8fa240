package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.activity.SplashActivity;
import com.android.otengge.sdk.ProductDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void splashFetchesFirstPageThenOpensMainTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ProductDataCache.getInstance().getDataFromCache(MainApp.NAVIGATION_URL[0]).size());
        assertEquals(3, ProductDataCache.getInstance().getBannerData().size());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("首页", ((TextView) tabs.getChildTabViewAt(2).findViewById(R.id.tab_textview)).getText());
    }
}
