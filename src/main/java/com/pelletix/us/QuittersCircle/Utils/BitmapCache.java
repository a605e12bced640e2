/*
 * Keeps decoded bitmaps in one process-wide, string-keyed LRU cache whose capacity is measured in
 * kilobytes. getInstance lazily creates that single instance. put keeps an existing usable bitmap
 * rather than replacing it.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {

        // Max available VM memory, in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Capacity and sizeOf both count kilobytes. A 256 MB heap gives a 32768 KB budget, and a
        // 4,000,000-byte bitmap counts as 3906 KB of it.
        cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public synchronized static BitmapCache getInstance () {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // This lookup also marks the key as recently used. A recycled entry is removed and
        // replaced, while an unrecycled one stays, so the new bitmap is dropped.
        Bitmap previousValue = cache.get(key);
        if (previousValue != null) {
            if (!previousValue.isRecycled()) {
                // keep the cached bitmap while it is still usable
                return;
            }
            cache.remove(key);
        }
        cache.put(key, bitmap);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
