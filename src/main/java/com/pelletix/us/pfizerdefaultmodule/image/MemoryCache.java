package com.pelletix.us.pfizerdefaultmodule.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is for memory caching for the image loader.
 */

@SuppressWarnings("pmd")
public class MemoryCache {

    /**
     * Access order means iteration starts at the least recently used entry, which trimToSize
     * evicts first.
     */
    private Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true)); //Last argument true for LRU ordering
    private long currentSize = 0;
    /**
     * Replaced in the constructor.
     */
    private long maxSize = 1000000; //Bytes


    /**
     * Caps the cache at a quarter of the maximum heap, e.g. 64 MB for a 256 MB heap.
     */
    public MemoryCache() {

        //use 25% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * Method to trim cache to specified size.
     */
    private void trimToSize() {

        if (currentSize > maxSize) {

            Iterator<Map.Entry<String, Bitmap>> iter = bitmaps.entrySet().iterator();
            while (true) {
                if (!iter.hasNext())
                    return;

                Map.Entry<String, Bitmap> entry = iter.next();
                // Evicts from the least recently used end until the total is at or under maxSize,
                // or the map is empty.
                currentSize = currentSize - sizeOf(entry.getValue());
                iter.remove();

                if (currentSize <= maxSize)
                    break;

            }
        }
    }

    /**
     * Method to get size of a bitmap
     */
    long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        // Bytes held by the pixels: for example, 400 bytes per row times 100 rows is 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Method to fetch from cache.
     */
    public Bitmap get(String id) {

        try {
            if (!bitmaps.containsKey(id)) {
                return null;
            }

            // With access ordering, this get also marks the entry as recently used.
            return bitmaps.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Method to clear memory cache
     */
    public void clear() {
        try {
            synchronized (bitmaps) {
                bitmaps.clear();
                currentSize = 0;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to set max size in bytes.
     */
    public void setMaxSize(long size) {
        maxSize = size;
    }

    /**
     * Method to putImage in memory cache.
     */
    public void put(String id, Bitmap bitmap) {

        synchronized (bitmaps) {
        try {
            if (bitmaps.containsKey(id)) {
                // Subtracts the replaced entry's size first, so currentSize stays the sum of the
                // entries held.
                currentSize = currentSize - sizeOf(bitmaps.get(id));
            }

            bitmaps.put(id, bitmap);
            currentSize = currentSize + sizeOf(bitmap);
            trimToSize();

        } catch (Throwable th) {
            th.printStackTrace();
        }
        }
    }
}
