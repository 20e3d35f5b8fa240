/*
 * Contract shared by the bitmap caches: store, look up and clear bitmaps keyed by path.
 */
package android.exsdk.bitmap.cache;

import android.graphics.Bitmap;

public interface IBitmapCache {

    public void addToCache(String path, Bitmap bitmap);
    public Bitmap getBitmap(String path);
    public void clearCache();

}
