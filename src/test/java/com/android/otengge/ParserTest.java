/*
 * Drives HtmlPaserManager against the local catalog server and checks what its listeners receive.
 * Queries return at once and results arrive later through the listeners, so each test collects
 * them in lists and waits for the expected count before asserting. Product and banner results come
 * as one list per page, and version results as one object per query.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.sdk.VersionInfo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ParserTest extends AppTestCase {

    @Test
    public void productAndBannerColumnsFillEachField() throws Exception {
        List<List<ProductInfo>> products = new ArrayList<>();
        List<List<ProductInfo>> banners = new ArrayList<>();
        HtmlPaserManager parser = new HtmlPaserManager();
        parser.setProductPaserListener(products::add);
        parser.setBannerPaserListener(banners::add);
        parser.queryProductInfo(MainApp.NAVIGATION_URL[0]);
        parser.queryProductInfo(MainApp.NAVIGATION_URL[2]);
        waitFor(() -> products.size() == 2);
        // CatalogServer writes the "ad" banner block only into the cid 0 page, so the two queries
        // give one banner list.
        assertEquals("only the first navigation page has a banner", 1, banners.size());

        ProductInfo first = products.get(0).get(0);
        assertEquals("纯棉短袖T恤", first.title);
        assertEquals("http://item.catalog.example/item.htm?id=1001", first.href);
        assertEquals("19.90", first.price);
        assertEquals("http://img.catalog.example/1001.jpg_200x200.jpg", first.imgUrl);
        assertEquals("128", first.likeNum);
        assertEquals("1001", first.id);
        // T6 holds the page build time minus the product's hour offset from the data file, so a
        // date less than 60 s old shows that this product's offset is 0 and that the text parses
        // with this pattern.
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(first.date).getTime();
        assertTrue(age >= 0 && age < 60000);
        assertEquals("休闲夹克", products.get(1).get(0).title);

        ProductInfo banner = banners.get(0).get(1);
        assertEquals("品牌特卖", banner.title);
        assertEquals("http://catalog.example/topic/1.html", banner.href);
        assertEquals("http://img.catalog.example/banner/1.jpg", banner.imgUrl);
        assertNull(banner.price);
        parser.destory();
    }

    @Test
    public void versionPageGivesTheFirstLinkOrNothing() throws Exception {
        List<VersionInfo> versions = new ArrayList<>();
        HtmlPaserManager parser = new HtmlPaserManager();
        parser.setVersionCheckListener(versions::add);
        parser.queryAppVersion("http://www.app-site.example/app.html");
        parser.queryAppVersion("http://www.app-site.example/none.html");
        waitFor(() -> versions.size() == 2);
        assertEquals("zhefou_1.1.apk", versions.get(0).appName);
        assertEquals("http://www.app-site.example/download/zhefou_1.1.apk", versions.get(0).href);
        // none.html is not /app.html, so the server answers 404, yet the listener still gets a
        // VersionInfo, with no app name.
        assertNull(versions.get(1).appName);
    }
}
