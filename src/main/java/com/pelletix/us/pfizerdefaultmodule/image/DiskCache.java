package com.pelletix.us.pfizerdefaultmodule.image;

import android.content.Context;

import java.io.File;

/**
 * Disk caching class for the image loader.
 */
@SuppressWarnings("pmd")
public class DiskCache {

    private File cacheDir;

    /**
     * DiskCache constructor
     */
    public DiskCache(Context c) {
        //Find the dir to save cached images
        cacheDir = c.getCacheDir();

        // getCacheDir is app-private storage; the directory is created if missing so later writes
        // have somewhere to go.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * Returns the cache file for the given url.
     */
    public File fileFor(String url) {
        // The file is named by the URL's hash code in decimal, so URLs with equal hash codes share
        // one file.
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
    }
}
