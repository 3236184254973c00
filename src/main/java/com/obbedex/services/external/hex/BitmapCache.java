/*
 * Wraps an LruCache keyed by URL, with sizes counted in kilobytes.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache for ImageLoader, bounded to an eighth of the heap (by bitmap bytes).
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // For example, a 256 MB heap gives 262144 KB divided by 8, which is 32768 KB. The limit
        // never falls below 1024 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A 100x100 ARGB_8888 bitmap takes 40000 bytes, which counts as 39 KB. Anything
                // under 1 KB counts as 1.
                return Math.max(value.getByteCount() / 1024, 1);
            }
        };
    }

    public Bitmap get(String url) {
        // LruCache rejects null keys, so a null URL is answered here without a lookup.
        if (url == null) {
            return null;
        }
        return mCache.get(url);
    }

    /**
     * A null bitmap (a failed load) is not stored.
     */
    public void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        mCache.put(url, bitmap);
    }
}
