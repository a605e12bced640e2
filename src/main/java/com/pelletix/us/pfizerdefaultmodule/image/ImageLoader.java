/*
 * Loads bitmaps into ImageViews from a URL, trying an in-memory LRU cache first, then a file in
 * the app cache directory named from the URL's hash, and finally an HTTP download written into
 * that file. displayImage records the latest URL asked for each view in viewUrls, and a memory
 * miss queues a LoadTask on the shared thread pool. The task decodes or downloads the image, puts
 * it in the memory cache and posts a BitmapSetter to the main thread. isStale is checked before
 * the work, after it, and again on the main thread, so a view reused for another URL never
 * receives the older image.
 */
package com.pelletix.us.pfizerdefaultmodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelletix.us.pfizerdefaultmodule.util.MiscUtils;
import com.pelletix.us.pfizerdefaultmodule.widget.DynamicImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader for loading slide images
 */
public class ImageLoader {
    /**
     * Static, so every ImageLoader shares one pool with one thread per available processor; only
     * the first constructor call creates it.
     */
    private static ExecutorService executor;
    /**
     * The fallback sizes are used only when a memory-cached bitmap is shown in a view not yet laid
     * out; a value of zero or less means the bitmap's own size is used.
     */
    private int fallbackHeight = -1;
    private int fallbackWidth = -1;
    private MemoryCache memoryCache = new MemoryCache();
    private DiskCache diskCache;
    private ImageView.ScaleType scaleType;
    private Handler mainHandler;
    /**
     * Holds the latest URL per view; worker threads read it through isStale while displayImage
     * writes it on the caller's thread, so the map is synchronized, and weak keys let discarded
     * views be collected.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * ImageLoader construct.
     */
    public ImageLoader(Context context) {
        this(context, ImageView.ScaleType.FIT_XY);
    }

    /**
     * ImageLoader construct.
     */
    public ImageLoader(Context context, int defHeight, int defWidth) {
        // Chaining through the scale-type constructor sets up the disk cache, pool and handler
        // before the fallback sizes are stored.
        this(context);

        fallbackHeight = defHeight;
        fallbackWidth = defWidth;
    }

    /**
     * ImageLoader construct.
     */
    public ImageLoader(Context context, ImageView.ScaleType scale) {
        diskCache = new DiskCache(context);

        if (executor == null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }

        // Bound to the main looper so BitmapSetter touches views on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        scaleType = scale;
    }

    /**
     * Method for quickly loading images without heavy-loading due to OOM errors.
     */
    private Bitmap decodeSampled(File file, int ex_size) {
        // Decodes the file twice, first reading only the bounds and then the pixels at a
        // power-of-two sample size; a missing file throws FileNotFoundException and yields null,
        // which downloadAndDecode treats as a disk-cache miss.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            int scale = 1;
            int h = options.outWidth;
            int w = options.outHeight;

            // The target is zero when the view has no height yet, so 500 pixels is used instead.
            if (ex_size == 0)
                ex_size = 500;

            // Keeps halving while both halved sides stay at least ex_size; for 2000x1600 and a
            // target of 500, the first pass gives 1000x800 with scale 2, and the next halving
            // (500x400) breaks, so the decode runs at scale 2.
            while (true) {
                if (w / 2 < ex_size || h / 2 < ex_size)
                    break;
                w /= 2;
                h /= 2;
                scale *= 2;
            }

            //decode based on scale value
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A sample size of 2 decodes each side at half its length, a quarter of the pixels.
            o2.inSampleSize = scale;
            fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores null and swallows close failures, so cleanup in finally blocks cannot replace the
     * result already chosen.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * submit image load.
     */
    private void submitLoad(String url, ImageView imageView) {
        ImageRequest request = new ImageRequest(url, imageView);
        executor.execute(new LoadTask(request));
    }

    /**
     * Return decoded image load.
     */
    public Bitmap downloadAndDecode(ImageRequest request) {
        // The disk file is tried first; only a null decode leads to a network fetch.
        File file = diskCache.fileFor(request.url);
        Bitmap decodeFile = decodeSampled(file, request.view.getHeight());

        if (decodeFile != null) {
            return decodeFile;
        } else {
            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                // Both the connect and read timeouts are 30 seconds, and redirects are followed.
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                is = connection.getInputStream();
                os = new FileOutputStream(file);

                // copyStream rethrows any read or write failure unchecked, and the Throwable
                // clause below catches it.
                MiscUtils.copyStream(is, os);
                os.close();
                // Clearing os after a successful close tells the finally block that the file is
                // complete; while os is still set, the file is deleted so no partial download is
                // decoded later.
                os = null;

                return decodeSampled(file, request.view.getHeight());
            } catch (Throwable ex) {
                ex.printStackTrace();
                // Clearing the memory cache on OutOfMemoryError frees cached bitmaps; the request
                // still yields null.
                if (ex instanceof OutOfMemoryError) memoryCache.clear();
                return null;
            } finally {
                closeQuietly(is);
                if (os != null) {
                    closeQuietly(os);
                    file.delete();
                }
                if (connection != null) connection.disconnect();
            }
        }
    }

    /**
     * Method for setPlaceHolder.
     */
    public void setPlaceholder(int resourceId, ImageView view, int alpha) {
        setViewAlpha(view, alpha);
        view.setImageResource(resourceId);
    }

    /**
     * Method for setting view alpha.
     */
    public void setViewAlpha(ImageView view, int alpha) {

        // setImageAlpha needs API 16; older releases fall back to ImageView.setAlpha(int).
        if (Build.VERSION.SDK_INT >= 16) {
            view.setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Method for preload image.
     */
    // Fetches media from the given URL and stores it in the cache.
    public void preload(final String url) {

        // Downloads into the same disk-cache file on the shared pool without decoding, so a later
        // displayImage for this URL finds it on disk; the memory cache is untouched.
        ImageLoader.executor.submit(new Runnable() {
            @Override
            public void run() {

                File file = diskCache.fileFor(url);
                HttpURLConnection connection = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);
                    is = connection.getInputStream();
                    os = new FileOutputStream(file);

                    MiscUtils.copyStream(is, os);
                    os.close();
                    // The same close-then-clear pattern as downloadAndDecode, so only an
                    // unfinished file is deleted.
                    os = null;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(is);
                    if (os != null) {
                        closeQuietly(os);
                        file.delete();
                    }
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    /**
     * Method for display image.
     */
    public void displayImage(String url, ImageView imageView) {

        if (imageView instanceof DynamicImageView) {
            ((DynamicImageView) imageView).onLoadStarted();
        }

        // Recording the URL before the cache lookup makes any task still pending for an earlier
        // URL on this view stale.
        viewUrls.put(imageView, url);
        // A memory hit is shown at once on the calling thread, with no task queued.
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null) {

            int width, height;

            // A view not yet laid out reports zero size, so the fallback dimensions, or the
            // bitmap's own size when none are set, are used.
            if (imageView.getHeight() == 0 || imageView.getWidth() == 0) {
                // With fallbackWidth 300 an 800-pixel-wide bitmap is scaled to 300; with the
                // default -1 it keeps 800.
                width = fallbackWidth > 0 ? fallbackWidth : bitmap.getWidth();
                height = fallbackHeight > 0 ? fallbackHeight : bitmap.getHeight();
            } else {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }

            // A scaled copy is shown, so the cached bitmap keeps its decoded size for other views.
            imageView.setImageBitmap(
                    Bitmap.createScaledBitmap(bitmap, width, height, false));
            if (imageView instanceof DynamicImageView) {
                ((DynamicImageView) imageView).onLoadFinished();
            }
        } else
            submitLoad(url, imageView);
    }

    /**
     * Method for getting cached file path.
     */
    public String getCachePath(String url) {
        // The path is derived from the URL hash whether or not the file has been downloaded yet.
        return diskCache.fileFor(url).getAbsolutePath();
    }

    /**
     * Method for checking stale requests.
     */
    boolean isStale(ImageRequest request) {

        String loadedUrl = viewUrls.get(request.view);

        // Stale when the view has no recorded URL or its latest URL differs from the request's.
        return !(loadedUrl != null && loadedUrl.equals(request.url));
    }

    /**
     * ImageRequest class
     */
    private class ImageRequest {
        public String url;
        public ImageView view;

        public ImageRequest(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }
    }

    /**
     * Class for downloading image tasks.
     */
    class LoadTask implements Runnable {
        ImageRequest r;

        LoadTask(ImageRequest request) {
            this.r = request;
        }

        @Override
        public void run() {
            try {
                // Skips all disk and network work if the view was given another URL while this
                // task was queued.
                if (isStale(r)) {
                    return;
                }

                Bitmap bmp = downloadAndDecode(r);
                // The result is cached even if the view has since moved on; a null result is
                // stored with size zero and reads back as a miss.
                memoryCache.put(r.url, bmp);

                // Checked again because the download can take long enough for the view to be
                // reused.
                if (isStale(r)) {
                    return;
                }

                BitmapSetter setter = new BitmapSetter(bmp, r);

                mainHandler.post(setter);
            } catch (final Throwable th) {
            }
        }
    }

    /**
     * Class for setting bitmaps from download loader task to UI.
     */
    class BitmapSetter implements Runnable {
        Bitmap bmp;
        ImageRequest request;

        public BitmapSetter(Bitmap bmp, ImageRequest request) {
            this.bmp = bmp;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked a third time on the UI thread, since displayImage may have run between the
            // post and now.
            if (isStale(request)) {
                return;
            }

            // The bitmap is applied only when it exists and the view has been laid out; a null
            // bitmap or a zero-sized view takes the failure branch.
            if (bmp != null && request.view.getWidth() > 0 && request.view.getHeight() > 0) {
                request.view.setScaleType(scaleType);

                Bitmap scaled = Bitmap.createScaledBitmap(bmp, request.view.getWidth(), request.view.getHeight(), false);
                request.view.setImageBitmap(scaled);

                request.view.setVisibility(View.VISIBLE);
                if (request.view instanceof DynamicImageView) {
                    ((DynamicImageView)request.view).onLoadFinished();
                }
            } else {
                if (request.view instanceof DynamicImageView) {
                    ((DynamicImageView)request.view).onLoadFailed();
                }
            }
        }
    }
}
