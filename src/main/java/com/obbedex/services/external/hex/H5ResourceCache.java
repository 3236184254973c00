/*
 * Caches page resource bytes in a memory map backed by an optional disk cache, keyed by a
 * non-empty string. initDiskCache must run first for the disk tier to exist; until then, or if the
 * directory is absent, every method works from memory alone. Reads check memory first, then fall
 * back to disk and copy the loaded bytes into memory. Writes go to both tiers.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Page static resource cache
 */
public class H5ResourceCache {

    /**
     * Stays null when initDiskCache has not run or the "h5_cache" directory does not exist, and
     * every disk step is then skipped.
     */
    private PreloadFileCache diskCache;

    // In-memory resource cache keyed by resource key
    private final HashMap<String, byte[]> memoryCache = new HashMap<>();


    /**
     * Delegates age-based removal to the disk tier only; entries already in memoryCache are left
     * in place.
     */
    public void trimDiskCache(long expireInMillis) {
        if (diskCache == null) {
            return;
        }

        diskCache.removeExpired(expireInMillis);
    }

    public void initDiskCache(Context context) {
        File file = PayloadCodec.StorageDirs.getSubDir(context, "h5_cache", true);
        diskCache = file.exists() ? new PreloadFileCache(file) : null;
    }

    public void putResource(String key, byte[] body) {
        if (body == null || TextUtils.isEmpty(key)) {
            return;
        }
        ErrorLogger.debug("save into mem & disk", key, body.length);
        // The lock is the PreloadWebResourceHandler class object, so these map accesses are
        // serialized with any other code that synchronizes on that class.
        synchronized (PreloadWebResourceHandler.class) {
            memoryCache.put(key, body);
        }

        if (diskCache == null) {
            return;
        }
        diskCache.save(key, body);
    }


    public byte[] getResource(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        byte[] cached;
        synchronized (PreloadWebResourceHandler.class) {
            cached = memoryCache.get(key);
        }
        if (cached != null) {
            return cached;
        }

        if (diskCache == null) {
            return null;
        }

        // A disk hit is copied into memory, so the next lookup for the same key skips the disk.
        byte[] content = diskCache.load(key);
        synchronized (PreloadWebResourceHandler.class) {
            memoryCache.put(key, content);
        }
        return content;
    }
}
