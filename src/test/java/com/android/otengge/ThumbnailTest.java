/*
 * Checks BitmapManager's thumbnail path. The first load fetches from the catalog server and writes
 * a file under CacheHelper.CACHE_EXTERNAL_PATH/.thumb, a rebuilt row gets the bitmap from memory,
 * and a fresh start after resetCache reads the file instead of the network. Images are recognised
 * by the middle pixel's colour, which CatalogServer derives from the image path. A wifi-only
 * setting on mobile data leaves thumbnails unfetched.
 */
package com.android.otengge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.exsdk.bitmap.BitmapManager;
import android.exsdk.bitmap.CacheHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;

import catalog.CatalogServer;

import com.android.otengge.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailTest extends AppTestCase {
    /**
     * The parsed imgUrl of product 1001: the server's T3 link with _200x200.jpg added.
     */
    private static final String FIRST = "http://img.catalog.example/1001.jpg_200x200.jpg";

    private static File thumbFile(String url) {
        // Must match the name the cache writes, e.g. FIRST becomes
        // http___img.catalog.example_1001.jpg_200x200.jpg.
        return new File(CacheHelper.CACHE_EXTERNAL_PATH + ".thumb/" + url.replace("/", "_").replace(":", "_"));
    }

    private static void deleteThumbs() {
        File[] files = new File(CacheHelper.CACHE_EXTERNAL_PATH + ".thumb/").listFiles();
        // listFiles() gives null when the folder doesn't exist yet, which the loop treats as
        // empty.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** The thumb of the first product in the list as shown. */
    private static ImageView firstThumb(MainTabActivity main) {
        ListView list = list(main);
        // Child indexes count header views first, so the first product row is the child just after
        // them.
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.product_one).findViewById(R.id.product_thumb);
    }

    /** Whether the drawable's middle pixel is near the colour, as JPEG keeps it. */
    private static boolean shows(Drawable drawable, int color) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. A channel more
        // than 12 off fails, e.g. 234 against the placeholder's 221 (0xDD).
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) > 12) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void thumbnailComesFromTheSiteThenFromMemoryAndTheFileCache() throws Exception {
        deleteThumbs();
        // This is the path as the server sees it, so this is the colour the server draws that JPEG
        // in.
        int color = CatalogServer.colorOf("/1001.jpg_200x200.jpg");
        MainTabActivity main = startMain();
        waitFor(() -> shows(firstThumb(main).getDrawable(), color) && thumbFile(FIRST).length() > 0);
        assertEquals(1, requests("/1001.jpg_200x200.jpg"));

        ListView list = list(main);
        // A null convertView builds a new row, whose thumb must be set at once from memory.
        ImageView rebound = list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.product_one).findViewById(R.id.product_thumb);
        assertTrue("a rebound row shows the kept bitmap at once", shows(rebound.getDrawable(), color));

        resetCache();
        MainTabActivity again = startMain();
        waitFor(() -> shows(firstThumb(again).getDrawable(), color));
        assertEquals("read back from the file cache", 0, requests("/1001.jpg_200x200.jpg"));
    }

    @Test
    public void aSingleVisibleRowLoadsItsRoundThumbAndSavesIt() throws Exception {
        deleteThumbs();
        BitmapManager manager = new BitmapManager();
        List<Bitmap> loaded = new ArrayList<>();
        manager.setBitmapCallback((bitmap, view, path, position) -> loaded.add(bitmap));
        manager.requestPhotoThumbnailRound(0, new ImageView(RuntimeEnvironment.getApplication()), FIRST, -1, R.drawable.ic_default_photo);
        // The request is for row 0, and marking rows 0 to 0 visible lets it load.
        manager.setVisibleRows(0, 0);
        waitFor(() -> !loaded.isEmpty());
        // The server's JPEG is 40 pixels wide, so a width of 150 shows the manager scales the
        // round thumb.
        assertEquals(150, loaded.get(0).getWidth());
        // decodeFile returns null until a complete image has been written.
        waitFor(() -> BitmapFactory.decodeFile(thumbFile(FIRST).getPath()) != null);
        manager.release();
    }

    @Test
    public void wifiOnlySettingOnMobileDataLeavesThumbnailsUnfetched() throws Exception {
        deleteThumbs();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ConfigInit.setWifiSettingEnabled(true);
        MainTabActivity main = startMain();
        Thread.sleep(500);
        waitFor(() -> true);
        // After half a second of loading time, not one .jpg request has reached the server.
        assertEquals(0, server.requests().stream().filter(r -> r.endsWith(".jpg")).count());
        assertTrue("the placeholder stays", shows(firstThumb(main).getDrawable(), 0xDDDDDD));
    }
}
