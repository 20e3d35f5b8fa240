/*
 * Opens the product page from a tap on the home list and checks how DetailActivity drives its
 * WebView: the item URL it loads, the price text, the loading bar fed by the WebChromeClient, the
 * script loaded when a page finishes, and the back and forward buttons that follow the WebView
 * history. Robolectric's WebView shadow records loads and reloads instead of rendering. The test
 * therefore calls the chrome and view clients itself and pushes history entries by hand. A second
 * test shows that WebActivity uses the same layout with the bottom bar hidden.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.otengge.activity.DetailActivity;
import com.android.otengge.activity.MainTabActivity;
import com.android.otengge.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class DetailTest extends AppTestCase {

    @Test
    public void productTapOpensItsPageWithPriceProgressAdSweepAndHistory() throws Exception {
        MainTabActivity main = startMain();
        ListView list = list(main);
        // The second cell of the first data row holds the list's second product, whose id 1002
        // reappears in the URL loaded below.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.product_two).performClick();
        Intent page = nextStarted(main);
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        WebView webView = detail.findViewById(R.id.detail_webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://item.catalog.example/item.htm?id=1002", web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        Spanned price = (Spanned) ((TextView) detail.findViewById(R.id.detail_price)).getText();
        // Only the integer part "299" carries the size span; the currency sign and ".00" keep the
        // normal size.
        assertEquals("折后价：￥299.00", price.toString());
        AbsoluteSizeSpan span = price.getSpans(0, price.length(), AbsoluteSizeSpan.class)[0];
        assertEquals("299", price.subSequence(price.getSpanStart(span), price.getSpanEnd(span)).toString());

        ProgressBar progress = detail.findViewById(R.id.detail_loading_progress);
        // Progress below 100 shows the bar with that value, and reaching 100 hides it.
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        View back = detail.findViewById(R.id.detail_go_backward);
        web.pushEntryToHistory("http://item.catalog.example/item.htm?id=1002");
        // Finishing a page loads a javascript: URL into the same WebView, so the last loaded URL
        // is the script, not the page.
        web.getWebViewClient().onPageFinished(webView, "http://item.catalog.example/item.htm?id=1002");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:(function(){"));
        // With one history entry there is nothing to go back to; a second entry followed by
        // onPageStarted enables back, so the buttons are refreshed from the history on page
        // events.
        assertFalse(back.isEnabled());
        web.pushEntryToHistory("http://item.catalog.example/shop.htm");
        web.getWebViewClient().onPageStarted(webView, "http://item.catalog.example/shop.htm", null);
        assertTrue(back.isEnabled());

        back.performClick();
        // After going back, the page-finished event leaves back disabled and forward enabled,
        // which matches the history position.
        web.getWebViewClient().onPageFinished(webView, "http://item.catalog.example/item.htm?id=1002");
        assertFalse(back.isEnabled());
        assertTrue(detail.findViewById(R.id.detail_go_forward).isEnabled());

        int reloads = web.getReloadInvocations();
        detail.findViewById(R.id.detail_goto).performClick();
        detail.getActionBar().getCustomView().findViewById(R.id.detail_title_refresh).performClick();
        // The goto button and the title refresh button each trigger one reload.
        assertEquals(reloads + 2, web.getReloadInvocations());
        detail.getActionBar().getCustomView().findViewById(R.id.detail_title_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void webPageHasNoBottomBar() throws Exception {
        // The URL is passed in the EXTRA_URL extra and loaded as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("EXTRA_URL", "http://h5.example/cart.htm");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("http://h5.example/cart.htm", shadowOf((WebView) web.findViewById(R.id.detail_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.detail_bottom_bar).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.detail_split_line).getVisibility());
    }
}
