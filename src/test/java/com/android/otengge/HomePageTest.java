/*
 * Exercises the home tab of MainTabActivity against the catalog server. It covers the two-per-row
 * product list with its price spans and new marks, the auto-advancing banner, and category
 * switching from header tabs, title bar and drawer. It also covers the retry alert for an empty
 * category, the product cache and the tablet layout. Each test starts from startMain, which waits
 * until the default category's five products are listed. Request counts per category id show when
 * the app fetched and when it answered from its cache.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import android.exsdk.utils.SystemUtils;

import com.android.otengge.activity.MainShowActivity;
import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.activity.adapter.ProductHeader;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.tablet.adapter.TabletProductAdapterEx;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

public class HomePageTest extends AppTestCase {

    /**
     * Builds a fresh view for data row n, skipping the list headers, so its cells can be checked
     * even when the row is not on screen.
     */
    private static View row(MainTabActivity main, int row) {
        ListView list = list(main);
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
    }

    /** Draws the window frame by frame until the drawer has come to rest open or closed. */
    private static void settleDrawer(MainTabActivity main, boolean open) throws InterruptedException {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View window = main.getWindow().getDecorView();
        // The decor view is drawn onto an offscreen bitmap at every 16 ms step of the main looper,
        // so the drawer animation runs frame by frame until its open state matches the wanted one.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
            return drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)) == open;
        });
    }

    @Test
    public void listShowsTwoARowWithEnlargedPricesAndNewMarks() throws Exception {
        MainTabActivity main = startMain();
        assertEquals(Arrays.asList("纯棉短袖T恤", "加厚羽绒服", "保温杯", "帆布双肩包", "羊毛围巾"), titles(main));
        ListView list = list(main);
        // Five products at two a row give three data rows; the last row holds one product, and its
        // second cell is invisible, so the row keeps its layout.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("the odd last product stands alone", View.INVISIBLE, row(main, 2).findViewById(R.id.product_two).getVisibility());

        View first = row(main, 0).findViewById(R.id.product_one);
        Spanned price = (Spanned) ((TextView) first.findViewById(R.id.product_price)).getText();
        assertEquals("￥19.90", price.toString());
        AbsoluteSizeSpan span = price.getSpans(0, price.length(), AbsoluteSizeSpan.class)[0];
        // In "￥19.90" the span covers indices 1 to 3, the integer part "19" after the currency
        // sign, while ".90" keeps the normal size.
        assertEquals(1, price.getSpanStart(span));
        assertEquals(3, price.getSpanEnd(span));
        Spanned whole = (Spanned) ((TextView) row(main, 1).findViewById(R.id.product_one).findViewById(R.id.product_price)).getText();
        AbsoluteSizeSpan wholeSpan = whole.getSpans(0, whole.length(), AbsoluteSizeSpan.class)[0];
        // With no decimal point the span runs to the end of the text, so in "￥35" it covers "35"
        // from index 1 to 3.
        assertEquals("￥35 enlarges to the end", 3, whole.getSpanEnd(wholeSpan));

        // The state mark is shown for a product dated now and hidden for one dated two days
        // earlier.
        assertEquals("dated now", View.VISIBLE, first.findViewById(R.id.product_state).getVisibility());
        assertEquals("dated two days ago", View.GONE, row(main, 1).findViewById(R.id.product_two).findViewById(R.id.product_state).getVisibility());
    }

    @Test
    public void bannerAdvancesAndItsFirstTwoPagesOpenTopics() throws Exception {
        MainTabActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.product_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Four seconds of main looper time is enough for one automatic step of the banner, from
        // page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());

        // Pages carry their position as a view tag. The first two open MainShowActivity with
        // EXTRA_TYPE equal to the page position and the page's product; the third starts nothing.
        pager.findViewWithTag(0).performClick();
        Intent topic = nextStarted(main);
        assertEquals(MainShowActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(0, topic.getIntExtra("EXTRA_TYPE", -1));
        assertEquals("冬季专题", ((ProductInfo) topic.getSerializableExtra("EXTRA_PRODUCT")).title);
        pager.findViewWithTag(1).performClick();
        assertEquals(1, nextStarted(main).getIntExtra("EXTRA_TYPE", -1));
        // A ViewPager only keeps pages next to the current one, so page 2 is made current and the
        // looper idled before its view can be found by tag.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewWithTag(2).performClick();
        assertNull(nextStarted(main));
    }

    @Test
    public void newBannerDataReplacesThePagesShownBefore() throws Exception {
        MainTabActivity main = startMain();
        // A second header is attached to the content view so its pager gets laid out, apart from
        // the list the activity uses.
        ProductHeader header = new ProductHeader(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(header.getView());
        ViewPager pager = header.getView().findViewById(R.id.product_viewpager);
        ProductInfo[] banners = new ProductInfo[3];
        for (int i = 0; i < banners.length; i++) {
            banners[i] = new ProductInfo();
            banners[i].imgUrl = "http://img.catalog.example/banner/" + i + ".jpg";
        }
        header.updateData(Arrays.asList(banners));
        // With three banners and the pager at page 0, two pages exist, the current one and its
        // neighbour; after the list shrinks to one banner, only one page may remain.
        waitFor(() -> pager.getChildCount() == 2);
        header.updateData(Arrays.asList(banners[2]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("the second page of the old list is gone", 1, pager.getChildCount());
    }

    @Test
    public void answerForAnEntryLeftBeforeItCameIsKeptForThatEntryOnly() throws Exception {
        MainTabActivity main = startMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Entry 1 is chosen, then entry 0 before entry 1's answer arrives; the late answer must
        // not replace entry 0's list or title.
        shadowOf(drawer).performItemClick(1);
        shadowOf(drawer).performItemClick(0);
        waitFor(() -> main.findViewById(R.id.progress_area).getVisibility() == View.INVISIBLE);
        assertEquals("全部", titleView(main, R.id.title_name).getText());
        assertEquals(5, titles(main).size());
        // Going back to entry 1 shows its products at once from the cache, and the single request
        // counted for cid=1 shows that no second fetch was made.
        shadowOf(drawer).performItemClick(1);
        assertEquals(Arrays.asList("碎花连衣裙", "针织开衫"), titles(main));
        assertEquals("kept in the cache under its own entry", 1, requests(cid(1)));
    }

    @Test
    public void headerTabsTitleAndDrawerSwitchCategories() throws Exception {
        MainTabActivity main = startMain();
        View drawerList = main.findViewById(R.id.left_drawer);

        // Header tabs 2 and 3 switch category directly, and the title text follows the chosen
        // category.
        main.findViewById(R.id.header_menu_2).performClick();
        waitFor(() -> titles(main).equals(Arrays.asList("休闲夹克", "直筒牛仔裤")));
        assertEquals("男装", titleView(main, R.id.title_name).getText());
        main.findViewById(R.id.header_menu_3).performClick();
        waitFor(() -> titles(main).equals(Arrays.asList("婴儿连体衣")));
        assertEquals("母婴", titleView(main, R.id.title_name).getText());

        // Header tab 4 opens the drawer instead; choosing drawer entry 3 loads that category, and
        // the drawer then closes by itself.
        main.findViewById(R.id.header_menu_4).performClick();
        settleDrawer(main, true);
        shadowOf((ListView) drawerList).performItemClick(3);
        waitFor(() -> titles(main).equals(Arrays.asList("小白鞋")));
        assertEquals("鞋包", titleView(main, R.id.title_name).getText());
        settleDrawer(main, false);

        // Tapping the title name opens the drawer, and the toggle closes it again.
        titleView(main, R.id.title_name).performClick();
        settleDrawer(main, true);
        titleView(main, R.id.title_toggle).performClick();
        settleDrawer(main, false);
    }

    @Test
    public void emptyCategoryIsAskedTwiceThenShowsRetryAlertThatFetchesAgain() throws Exception {
        MainTabActivity main = startMain();
        TextView alert = main.findViewById(R.id.alert_text);
        View progress = main.findViewById(R.id.progress_area);
        // Entry 8's category has no products; the progress area shows at once, before any answer.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(8);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // An empty first answer is asked again once, so each round of fetching adds two requests
        // for cid=8. The count is 2, then 4 after tapping the alert, then 6 after returning from
        // another category, so empty results are not cached.
        assertEquals("an empty first answer is retried once", 2, requests(cid(8)));
        assertTrue(titles(main).isEmpty());

        // Tapping the alert hides it and shows the progress area while the two requests repeat.
        alert.performClick();
        assertEquals(View.GONE, alert.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(4, requests(cid(8)));

        main.findViewById(R.id.header_menu_2).performClick();
        waitFor(() -> titles(main).equals(Arrays.asList("休闲夹克", "直筒牛仔裤")));
        assertEquals("another category's products show without the alert", View.GONE, alert.getVisibility());
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(8);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(6, requests(cid(8)));
    }

    @Test
    public void cachedListShowsWithoutAFetchAndRefreshFetchesAgain() throws Exception {
        MainTabActivity main = startMain();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Leaving for the tab at index 4 and coming back to index 2 shows the home list from the
        // cache, so only the first request for cid=0 is counted.
        tabHost.setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        tabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, titles(main).size());
        assertEquals(1, requests(cid(0)));

        // Refresh fetches even though the list is cached, and shows progress until the answer
        // arrives.
        titleView(main, R.id.title_refresh).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_area).getVisibility());
        waitFor(() -> main.findViewById(R.id.progress_area).getVisibility() == View.INVISIBLE);
        assertEquals(2, requests(cid(0)));
        assertEquals(5, titles(main).size());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void tabletScreenShowsThreeARow() throws Exception {
        // Clears SystemUtils' static init field before the activity starts, and again in the
        // finally block, so whatever it holds under the tablet-sized qualifiers does not carry
        // into other tests.
        setStatic(SystemUtils.class, "init", false);
        try {
            MainTabActivity main = startMain();
            ListView list = list(main);
            // On the wide screen the list wraps TabletProductAdapterEx. Five products at three a
            // row give two rows, and the second row shows two products with its third cell
            // invisible.
            assertTrue(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TabletProductAdapterEx);
            assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
            View second = row(main, 1);
            assertEquals(View.VISIBLE, second.findViewById(R.id.product_two).getVisibility());
            assertEquals(View.INVISIBLE, second.findViewById(R.id.product_three).getVisibility());
            assertFalse(((TextView) second.findViewById(R.id.product_one).findViewById(R.id.product_title)).getText().toString().isEmpty());
        } finally {
            setStatic(SystemUtils.class, "init", false);
        }
    }
}
