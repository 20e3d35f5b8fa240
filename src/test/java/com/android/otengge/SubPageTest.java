/*
 * Checks the pages behind the tabs and the topic screen. It covers their middle title text in
 * place of the logo, the list each fetch fills, the retry alert a failed fetch shows, and the
 * refresh button. MainShowActivity is started directly, either with EXTRA_TYPE 0 and a banner
 * ProductInfo or with EXTRA_TYPE 1 alone.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.otengge.activity.MainShowActivity;
import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.sdk.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

public class SubPageTest extends AppTestCase {

    @Test
    public void tabPagesShowTheirTitleAndList() throws Exception {
        MainTabActivity main = startMain();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Switches tabs in code, without a click, and the list is compared in exact order.
        tabHost.setCurrentTab(0);
        waitFor(() -> titles(main).equals(Arrays.asList("棉袜五双装", "手机支架", "数据线")));
        assertEquals("9.9包邮", titleView(main, R.id.title_text_middle).getText());
        assertEquals(View.VISIBLE, titleView(main, R.id.title_text_middle).getVisibility());
        // Tab pages hide the logo that the home tab shows.
        assertEquals(View.GONE, titleView(main, R.id.title_logo_middle).getVisibility());

        tabHost.setCurrentTab(1);
        waitFor(() -> titles(main).equals(Arrays.asList("保暖内衣", "收纳盒")));
        assertEquals("19.9包邮", titleView(main, R.id.title_text_middle).getText());
    }

    @Test
    public void failedFetchShowsRetryAlertAndRefreshFetchesAgain() throws Exception {
        MainTabActivity main = startMain();
        String port = System.getProperty("http.proxyPort");
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        TextView alert;
        try {
            // The socket is closed as soon as its port is taken, so nothing listens there and
            // connections are refused at once rather than hanging.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            tabHost.setCurrentTab(3);
            shadowOf(Looper.getMainLooper()).idle();
            alert = main.findViewById(R.id.alert_text);
            waitFor(() -> alert.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, main.findViewById(R.id.progress_area).getVisibility());
        } finally {
            // Put back before the alert is tapped, so the retry reaches the catalog server.
            System.setProperty("http.proxyPort", port);
        }
        alert.performClick();
        waitFor(() -> titles(main).equals(Arrays.asList("品牌运动鞋", "品牌双肩包")));
        assertEquals(View.GONE, alert.getVisibility());

        titleView(main, R.id.title_refresh).performClick();
        // The failed attempt never reached the server, so two requests for cid 47 are the retry
        // and the refresh. The wait also needs the progress area hidden again, which shows the
        // refresh has finished.
        waitFor(() -> requests(cid(47)) == 2 && main.findViewById(R.id.progress_area).getVisibility() == View.INVISIBLE);
        // The refresh replaces the list rather than adding to it.
        assertEquals(2, titles(main).size());
    }

    @Test
    public void topicPagesLoadTheirCatalogAndGoBack() throws Exception {
        // Only the title is set, and the topic page takes its title text from it.
        ProductInfo banner = new ProductInfo();
        banner.title = "冬季专题";
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), MainShowActivity.class)
                .putExtra("EXTRA_TYPE", 0).putExtra("EXTRA_PRODUCT", banner);
        MainShowActivity show = Robolectric.buildActivity(MainShowActivity.class, topic).setup().get();
        waitFor(() -> titles(show).equals(Arrays.asList("专题毛呢大衣", "专题雪地靴")));
        assertEquals("冬季专题", titleView(show, R.id.title_text_middle).getText());
        View back = titleView(show, R.id.title_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(show.isFinishing());

        // With type 1 and no product, the page shows the brand list, the same items as tab 3.
        Intent brands = new Intent(RuntimeEnvironment.getApplication(), MainShowActivity.class).putExtra("EXTRA_TYPE", 1);
        MainShowActivity brandPage = Robolectric.buildActivity(MainShowActivity.class, brands).setup().get();
        waitFor(() -> titles(brandPage).equals(Arrays.asList("品牌运动鞋", "品牌双肩包")));
        assertEquals("品牌特卖", titleView(brandPage, R.id.title_text_middle).getText());
    }
}
