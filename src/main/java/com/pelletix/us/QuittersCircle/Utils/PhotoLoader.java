/*
 * Loads bitmaps into ImageViews on a thread pool. loadImage puts a placeholder AsyncDrawable on
 * the view that weakly points to the new BitmapWorkerTask. That link lets a later call find and
 * cancel an older load, and lets a finished task check that the view still wants its result before
 * fading it in. The Resources passed to the latest loadImage call are kept in a static field that
 * every task uses.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;

import java.lang.ref.WeakReference;

public class PhotoLoader {
	
	private static Resources resources;
	
	// Cancels a running load for another url; returns false if the same url is already loading
	private static boolean cancelPreviousLoad(String url, ImageView imageView) {
		// Tasks are found only through the view's current drawable, so once an image has been
		// shown, the same url loads again.
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.imageUrl;
			if (bitmapData == null || !bitmapData.equals(url)) { 
				bitmapWorkerTask.cancel(true);
			} else { 
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null once the placeholder has been replaced or the task has been garbage collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	private static void setImageWithFade(ImageView imageView, Drawable image) {
		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
		    new ColorDrawable(ContextCompat.getColor(QCApplication.getInstance(), android.R.color.transparent)),
		    image
		});
		imageView.setImageDrawable(td);
		// A 200 ms cross-fade from transparent to the image.
		td.startTransition(200);
	}

	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	static class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final String imageUrl;
		WeakReference<ImageView> imageViewRef;

		BitmapWorkerTask(String imageUrl, ImageView imageView) {
			this.imageUrl = imageUrl;
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}
		
		/**
		 * Returns the view only if its placeholder still names this task. A reused or
		 * already-filled view gives null, so a stale result is dropped.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewRef.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				// Decodes at the view's current width and height.
				Bitmap result = BitmapSampler.decodeSampledBitmap(this.imageUrl, 
							imageViewRef.get().getWidth(), imageViewRef.get().getHeight());
				
				return new BitmapDrawable(PhotoLoader.resources, result);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmap) {
			// Checked again on the UI thread, because the view may have been given another url
			// during decoding.
			ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null) {
				setImageWithFade(imageView, bitmap);
			}
		}
	}
	
	public void loadImage(ImageView imageView, String imageUrl, Resources resources) {
		PhotoLoader.resources = resources;
		if (PhotoLoader.cancelPreviousLoad(imageUrl, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(imageUrl, imageView);
			final AsyncDrawable downloadedDrawable = new AsyncDrawable(
					resources,
					BitmapFactory.decodeResource(resources, R.drawable.empty_photo),
					task);
			// Set before the task starts, so getAttachedImageView in doInBackground finds this
			// task.
			imageView.setImageDrawable(downloadedDrawable);
			// THREAD_POOL_EXECUTOR lets several views load at once instead of queuing on the
			// serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
