/*
 * Wraps one IBitmapCache chosen at construction, soft-reference or LRU, and forwards each call to
 * it.
 */
package android.exsdk.bitmap.cache;

import android.graphics.Bitmap;

public class BitmapCacheManager implements IBitmapCache {

    public enum CACHE_TYPE {
    	SOFTREFERENCE, LRUCACHE
    }

    private IBitmapCache mBitmapCache;

    public BitmapCacheManager(int maxSize, CACHE_TYPE cacheType) {
        if(cacheType == CACHE_TYPE.SOFTREFERENCE) {
            mBitmapCache = new SoftReferCache(maxSize);
        } else if(cacheType == CACHE_TYPE.LRUCACHE) {
            mBitmapCache = new MemoryLruCache(maxSize);
        }
    }

    @Override
    public void addToCache(String path, Bitmap bitmap) {
        mBitmapCache.addToCache(path,bitmap);
    }

    @Override
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = mBitmapCache.getBitmap(path);
        // A bitmap recycled elsewhere after caching is reported as a miss here, though it stays in
        // the underlying cache.
        if(bitmap != null && bitmap.isRecycled())
            bitmap = null;
        return bitmap;
    }

    @Override
    public void clearCache() {
        mBitmapCache.clearCache();
    }

}
