/*
 * Keeps bitmaps in an LruCache keyed by path, with each entry weighed by its estimated pixel
 * bytes, so maxSize acts as a byte budget.
 */
package android.exsdk.bitmap.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryLruCache implements IBitmapCache {

    private LruCache<String,Bitmap> mBitmapCache;

    protected MemoryLruCache(int maxSize) {
        mBitmapCache = new LruCache<String,Bitmap>(maxSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                if(value == null) return 0;
                if(value.getConfig() == Bitmap.Config.RGB_565 || value.getConfig() == Bitmap.Config.ARGB_4444) {
                    return value.getWidth() * value.getHeight() * 2;
                }
                return value.getWidth() * value.getHeight() * 4;
            }
            
        };
    }

    @Override
    public void addToCache(String path, Bitmap bitmap) {
        // Null keys or bitmaps are skipped because LruCache.put throws on null.
        if(mBitmapCache != null && path != null && bitmap != null)
            mBitmapCache.put(path,bitmap);
    }

    @Override
    public Bitmap getBitmap(String path) {
        if(mBitmapCache != null)
            return mBitmapCache.get(path);
        return null;
    }

    @Override
    public void clearCache() {
        // Empties the cache without recycling the bitmaps it held.
        if(mBitmapCache != null)
            mBitmapCache.evictAll();
    }

}
