/*
 * Copies streams into app-private storage, frees bitmaps held by image views, and decodes image
 * files off the main thread at a size fitted to the target view. loadImage checks its arguments
 * and passes them to BitmapLoadTask. BitmapLoadTask keeps at most one pending task per view in a
 * static map, cancels the older task when a view is loaded again, and waits for layout when the
 * view has no size yet. A finished bitmap goes to the listener, and a bitmap from a cancelled task
 * is recycled instead.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ImageLoader {
    public interface OnBitmapLoadedListener{
        void onBitmapLoaded(View view, Bitmap bitmap);
    }

    /**
     * Writes into the "imageDir" directory that getDir returns for this app, replacing any file of
     * the same name. The absolute path is returned whether or not the copy succeeded, because
     * errors are only printed.
     */
    public static String saveStreamToFile(Context context, InputStream stream, String fileName){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File destFile = new File(directory, fileName);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(destFile);
            // Copies up to 1024 bytes per read until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = stream.read(buffer))!=-1)
                os.write(buffer, 0, count);

            os.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These closes repeat in finally so both streams are also closed when the copy throws;
            // errors from closing are swallowed.
            try { if (os != null) os.close(); } catch (Exception ignored) {}
            try { if (stream != null) stream.close(); } catch (Exception ignored) {}
        }

        return destFile.getAbsolutePath();
    }

    /**
     * Acts only when the view shows a BitmapDrawable. It recycles the bitmap and then clears the
     * drawable so the view no longer refers to the freed pixels.
     */
    public static void recycleImage(ImageView imageView){
        if(imageView!=null&&imageView.getDrawable() instanceof BitmapDrawable){
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if(drawable!=null){
                Bitmap bmp = drawable.getBitmap();
                if(bmp!=null&&!bmp.isRecycled()) bmp.recycle();
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * A null or empty path, a null view or a null listener makes the call do nothing, and nothing
     * is reported to the caller.
     */
    public static void loadImage(String path, ImageView imageView, ImageLoader.OnBitmapLoadedListener listener){
        if(path!=null&&path.length()>0&&imageView!=null&&listener!=null)
            BitmapLoadTask.load(path, imageView, listener);
    }

    public static void loadImage(String path, BetterCircleImageView imageView, ImageLoader.OnBitmapLoadedListener listener){
        if(path!=null&&path.length()>0&&imageView!=null&&listener!=null)
            BitmapLoadTask.load(path, imageView, listener);
    }

    /**
     * The raw AsyncTask params are, in order, the file path, the target width and the target
     * height, as passed by load.
     */
    private static class BitmapLoadTask extends AsyncTask{

        /**
         * Maps each view to its one pending task. Entries are removed on completion, on cancel or
         * when a newer load replaces them.
         */
        private static final HashMap<View, BitmapLoadTask> tasksByView = new HashMap<>();

        private final OnBitmapLoadedListener callback;
        private final View view;

        private BitmapLoadTask(View view, OnBitmapLoadedListener callback){
            this.view = view;
            this.callback = callback;
        }

        /**
         * A missing or zero-length file returns at once, and the listener is never called.
         */
        static void load(final String path, final View view, final OnBitmapLoadedListener cb){
            File file = new File(path);
            if(!file.exists()||file.length()==0) return;

            // Cancelling the earlier task for this view routes its result to onCancelled instead
            // of onPostExecute. This way an older, slower decode can't overwrite the newest image.
            if(tasksByView.size()>0){
                BitmapLoadTask oldTask = tasksByView.get(view);
                if(oldTask!=null){
                    oldTask.cancel(true);
                    tasksByView.remove(view);
                }
            }

            // The thread pool executor lets loads for several views decode in parallel. The width
            // and height are boxed as Integer params for decodeBitmap.
            if(view.getWidth()!=0&&view.getHeight()!=0) {
                BitmapLoadTask task = new BitmapLoadTask(view, cb);
                tasksByView.put(view, task);

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, view.getWidth(), view.getHeight());
            }
            else{
                // The listener removes itself on the first layout change and retries load. If the
                // view still has no size, a new listener is registered.
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        load(path, view, cb);
                    }
                });
            }
        }

        /**
         * First reads only the image bounds, then picks a power-of-two sample size and decodes.
         * For a 4000x3000 image into a 500x400 view, the halves are 2000 and 1500. Size 2 gives
         * 1000 and 750, and size 4 gives 500 and 375, where 375 is not above 400, so the loop ends
         * at 4 and the result is 1000x750.
         */
        protected Bitmap decodeBitmap(Object... params){
            Bitmap bitmap;
            String path = (String) params[0];
            int reqWidth = (Integer) params[1];
            int reqHeight = (Integer) params[2];

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;

            int sampleSize = 1;
            // Doubling continues only while both halved sides still exceed the request, so the
            // decoded image is never smaller than the view on either side.
            while((halfHeight/sampleSize)>reqHeight&&(halfWidth/sampleSize)>reqWidth)
                sampleSize *= 2;

            options.inSampleSize = sampleSize;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap;
        }

        /**
         * The map entry is removed only if it still points to this task. A newer task that load
         * already stored for the same view must stay tracked.
         */
        protected void removeTaskAndRecycle(Bitmap bitmap){
            if(bitmap!=null) bitmap.recycle();
            if(tasksByView.get(view)==this) tasksByView.remove(view);
        }

        /**
         * The bitmap can be null when the file could not be decoded, and the listener gets it as
         * is.
         */
        protected void onBitmapReady(Bitmap bitmap){
            tasksByView.remove(view);
            callback.onBitmapLoaded(view, bitmap);
        }

        /**
         * Runs on a worker thread and returns the decoded bitmap as the task result.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return decodeBitmap(params);
        }

        /**
         * Runs on the main thread and only for tasks that were not cancelled.
         */
        @Override
        protected void onPostExecute(Object o) {
            onBitmapReady((Bitmap) o);
        }

        /**
         * Receives whatever doInBackground produced, which is null if the task was cancelled
         * before decoding finished.
         */
        @Override
        protected void onCancelled(Object o) {
            removeTaskAndRecycle((Bitmap) o);
        }
    }
}
