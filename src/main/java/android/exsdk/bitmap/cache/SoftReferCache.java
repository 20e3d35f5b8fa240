package android.exsdk.bitmap.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most maxSize bitmaps by path through soft references, dropping the least recently used
 * first. A bitmap the collector has taken reads as a miss.
 */
public class SoftReferCache implements IBitmapCache {

    private final Map<String, SoftReference<Bitmap>> mBitmapCache;

    protected SoftReferCache(final int maxSize) {
        mBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized void addToCache(String path, Bitmap bitmap) {
        // Null path or bitmap is ignored.
        if (path != null && bitmap != null) {
            mBitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
        }
    }

    @Override
    public synchronized Bitmap getBitmap(String path) {
        SoftReference<Bitmap> reference = mBitmapCache.get(path);
        return reference != null ? reference.get() : null;
    }

    @Override
    public synchronized void clearCache() {
        mBitmapCache.clear();
    }
}
