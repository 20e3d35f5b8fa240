/*
 * Robolectric tests covering several pieces: BitmapFunction's scaling, shaping, EXIF rotation,
 * sampling and thumbnail helpers; CacheHelper's background saving; and both BitmapCacheManager
 * cache types. Every test builds its own bitmaps from two helpers, one for solid colours and one
 * for red-left, blue-right halves. An expected pixel colour therefore shows where a transform
 * moved each side. Network thumbnails come from CatalogServer, which is started and stopped inside
 * the one test that needs it.
 */
package android.exsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.exsdk.bitmap.BitmapFunction;
import android.exsdk.bitmap.CacheHelper;
import android.exsdk.bitmap.cache.BitmapCacheManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Looper;

import catalog.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Canvas drawing and getPixel work on real pixels, which the colour
 * asserts depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLibraryTest {

    /** A bitmap whose left half is red and right half blue. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void scaleShapeFrameRoundCornersAndMerge() {
        Bitmap wide = solid(1000, 333, Color.RED);
        // The expected 166 is 333 scaled by the same 0.5 that takes 1000 to 500, with the half
        // truncated.
        Bitmap scaled = BitmapFunction.toScaleBitmap(wide, 500, 500);
        assertEquals(500, scaled.getWidth());
        assertEquals(166, scaled.getHeight());
        assertTrue("the source is recycled", wide.isRecycled());
        // A bitmap built from an int array is immutable. Since it is already at the requested
        // size, it is expected back unrecycled.
        Bitmap fixed = Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_8888);
        assertFalse("an immutable source already at size is the result", BitmapFunction.toScaleBitmap(fixed, 100, 100).isRecycled());
        // 1600x900 scaled by 800/1600 = 0.5 gives 800x450, which fits under 600 high.
        Bitmap blank = BitmapFunction.createScaledBlankBitmap(1600, 900, 800, 600);
        assertEquals(800, blank.getWidth());
        assertEquals(450, blank.getHeight());

        // Without fit, the 400x200 source fills 100x100 and loses its sides. Scaled to 200x100,
        // the middle 100 columns keep the red-blue border at column 50, so column 25 reads red and
        // column 75 blue.
        Bitmap cropped = BitmapFunction.toShapeBitmap(halves(400, 200), 100, 100, false);
        assertEquals(100, cropped.getWidth());
        assertEquals(Color.RED, cropped.getPixel(25, 50));
        assertEquals(Color.BLUE, cropped.getPixel(75, 50));
        // With fit, the whole source shrinks to 100x50, centred, leaving black bands about 25
        // pixels high above and below it. Row 10 falls in the top band.
        Bitmap fitted = BitmapFunction.toShapeBitmap(halves(400, 200), 100, 100, true);
        assertEquals(Color.BLACK, fitted.getPixel(50, 10));
        assertEquals(Color.RED, fitted.getPixel(10, 50));

        // A 5-pixel white frame on each side makes 100 + 2 x 5 = 110 wide. Pixel (2,2) lies in the
        // frame and (55,55) in the picture.
        Bitmap framed = BitmapFunction.createCameraBitmap(solid(100, 100, Color.RED), 100, 100, 5);
        assertEquals(110, framed.getWidth());
        assertEquals(Color.WHITE, framed.getPixel(2, 2));
        assertEquals(Color.RED, framed.getPixel(55, 55));

        Bitmap round = BitmapFunction.toRoundCorner(solid(100, 100, Color.RED), 28);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(50, 50));

        // The result keeps the first bitmap's size, with the 10x10 overlay expected in the
        // bottom-right corner, rows and columns 90 to 99.
        Bitmap merged = BitmapFunction.mergeBitmap(solid(100, 100, Color.RED), solid(10, 10, Color.BLUE));
        assertEquals(100, merged.getWidth());
        assertEquals(Color.BLUE, merged.getPixel(90, 90));
        assertNull(BitmapFunction.mergeBitmap(null, solid(10, 10, Color.BLUE)));
    }

    @Test
    public void exifOrientationsRotateOrMirror() throws Exception {
        // Arguments are EXIF orientation values: 1 is returned as the same object, 6 is a quarter
        // turn clockwise, 3 a half turn, 2 a horizontal mirror, 5 a transpose and 7 a transverse.
        Bitmap upright = halves(40, 20);
        assertSame(upright, BitmapFunction.rotateImage(1, upright));
        // A quarter turn clockwise makes 40x20 into 20x40 and moves the red left half to the top,
        // so (10,5) is red and (10,35) blue.
        Bitmap turned = BitmapFunction.rotateImage(6, halves(40, 20));
        assertEquals(20, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(10, 5));
        assertEquals(Color.BLUE, turned.getPixel(10, 35));
        Bitmap upsideDown = BitmapFunction.rotateImage(3, halves(40, 20));
        assertEquals(Color.BLUE, upsideDown.getPixel(5, 10));
        Bitmap mirrored = BitmapFunction.rotateImage(2, halves(40, 20));
        assertEquals(40, mirrored.getWidth());
        assertEquals(Color.BLUE, mirrored.getPixel(5, 10));
        Bitmap transposed = BitmapFunction.rotateImage(5, halves(40, 20));
        assertEquals(20, transposed.getWidth());
        assertEquals(Color.RED, transposed.getPixel(10, 5));
        // Transverse swaps the axes and mirrors both, so red ends at the bottom and (10,5) is
        // blue.
        Bitmap transversed = BitmapFunction.rotateImage(7, halves(40, 20));
        assertEquals(Color.BLUE, transversed.getPixel(10, 5));

        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves(40, 20).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Tag value 6 written into a real JPEG should read back as 90 degrees and turn a 40-wide
        // bitmap 20 wide. A path with no file gives orientation 0.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        assertEquals(90, BitmapFunction.getRotateDegree(photo.getPath()));
        assertEquals(20, BitmapFunction.judgeNeedRotate(halves(40, 20), photo.getPath()).getWidth());
        assertEquals(0, BitmapFunction.getImageOrientation(photo.getPath() + ".missing"));
    }

    @Test
    public void sampleSizeStepsAndBlackOrWhiteTest() {
        // Each row is width, height and the expected sample size for a 400x300 target. 800x600,
        // twice the target, still expects 1, so the expected sizes do not follow the width ratio
        // alone.
        int[][] cases = {{4000, 3000, 10}, {1600, 1200, 4}, {1000, 750, 2}, {800, 600, 1}, {300, 600, 1}};
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(c[0] + "x" + c[1], c[2], BitmapFunction.computeSampleSize(options, 400, 300));
        }
        assertEquals(1, BitmapFunction.computeSampleSize(new BitmapFactory.Options(), 0, 300));

        assertTrue(BitmapFunction.isBlackOrWhiteBitmap(solid(8, 8, Color.BLACK)));
        assertTrue(BitmapFunction.isBlackOrWhiteBitmap(solid(8, 8, Color.WHITE)));
        Bitmap picture = solid(8, 8, Color.BLACK);
        // One grey pixel among 64 is enough to fail the black-or-white check.
        picture.setPixel(7, 7, Color.GRAY);
        assertFalse(BitmapFunction.isBlackOrWhiteBitmap(picture));
    }

    @Test
    public void thumbnailsFromUrlAndMediaStore() throws Exception {
        CatalogServer server = new CatalogServer(CatalogServer.DATA);
        server.start();
        try {
            Bitmap thumb = BitmapFunction.getThumbBitmapFromUrl("http://img.catalog.example/7.jpg");
            assertEquals(40, thumb.getWidth());
            assertNull(BitmapFunction.getThumbBitmapFromUrl(" "));
        } finally {
            server.stop();
        }
        assertNull("no media id for the path", BitmapFunction.creatPhotoThumbnail(
                org.robolectric.RuntimeEnvironment.getApplication(), "/sdcard/none.jpg", -1, 1, false));
    }

    @Test
    public void cacheHelperSavesInTheBackgroundAndReportsOnlyTheNewestRequest() throws Exception {
        CacheHelper helper = new CacheHelper();
        List<String> saved = new ArrayList<>();
        helper.setCacheListener(saved::add);
        // The first request gets only 5 ms of main-looper time before a second request replaces
        // it. Only the second request may reach the listener.
        helper.startSaveBimtapTask(solid(10, 10, Color.RED), "saves/", null, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        helper.startSaveBimtapTask(solid(100, 80, Color.RED), "saves/", new Rect(0, 0, 40, 40), true);
        // The save runs off the main thread and reports through the main looper. The loop
        // therefore keeps idling that looper, for up to 5 seconds, until a path arrives.
        long end = System.nanoTime() + 5_000_000_000L;
        while (saved.isEmpty() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra wait and idle give any late report from the first request time to land, so the
        // count of 1 is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved.size());
        Bitmap file = BitmapFactory.decodeFile(saved.get(0));
        assertEquals("cropped to 40x40, then halved", 20, file.getWidth());
        assertTrue(saved.get(0).startsWith(CacheHelper.CACHE_EXTERNAL_PATH + "saves/"));
        helper.dispose();
    }

    @Test
    public void softReferenceAndLruCachesKeepTheNewestAndMissRecycled() {
        // The soft cache counts entries, so 2 holds two bitmaps. The LRU budget of 2 x 10 x 10 x 4
        // = 800 fits two 10x10 ARGB_8888 bitmaps at 4 bytes a pixel. In both caches the third add
        // evicts "a".
        BitmapCacheManager soft = new BitmapCacheManager(2, BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);
        BitmapCacheManager lru = new BitmapCacheManager(2 * 10 * 10 * 4, BitmapCacheManager.CACHE_TYPE.LRUCACHE);
        for (BitmapCacheManager cache : new BitmapCacheManager[] {soft, lru}) {
            Bitmap a = solid(10, 10, Color.RED);
            Bitmap b = solid(10, 10, Color.RED);
            Bitmap c = solid(10, 10, Color.RED);
            cache.addToCache("a", a);
            cache.addToCache("b", b);
            cache.addToCache("c", c);
            cache.addToCache("d", null);
            assertNull(cache.getBitmap("a"));
            assertSame(b, cache.getBitmap("b"));
            assertSame(c, cache.getBitmap("c"));
            c.recycle();
            assertNull("a recycled bitmap is a miss", cache.getBitmap("c"));
            cache.clearCache();
            assertNull(cache.getBitmap("b"));
        }
    }
}
