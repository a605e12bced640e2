/*
 * Feeds a grid with one fixed-size badge image per ContentFilter, loading each image from the
 * filter's value through an ImageLoader sized to the badge dimensions. Badges are display-only:
 * every bound view has its click listener cleared and is disabled. The adapter registers itself as
 * each view's load callback and uses the position stored in the view's tag to find the filter.
 * That filter's enabled flag decides how opaque the finished badge is drawn.
 */
package com.pelletix.us.QuittersCircle.quitplan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.content.ContentFilter;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;
import com.pelletix.us.pfizerdefaultmodule.widget.DynamicImageView;

import java.util.ArrayList;

import loading.ui.drawable.base.LoadingDrawable;
import loading.ui.drawable.base.render.type.basic.LoadingRenderer;

public class BadgeGridAdapter extends BaseAdapter implements DynamicImageView.ImageLoadCallback {
	private final Context context;

	private final ArrayList<ContentFilter> items;
	/**
	 * Created only when the constructor gets a non-null context.
	 */
	private ImageLoader imageCache;

	public BadgeGridAdapter(Context context, ArrayList<ContentFilter> items) {
		this.context = context;
		this.items = items;
		if (context != null) {
			imageCache = new ImageLoader(QCApplication.getInstance(),
					context.getResources().getDimensionPixelSize(R.dimen.badge_default_height),
					context.getResources().getDimensionPixelSize(R.dimen.badge_default_width));
		}
	}

	public ContentFilter getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DynamicImageView img = null;
		if (convertView == null) {
			img = new DynamicImageView(context);
			img.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.badge_default_width), context
					.getResources().getDimensionPixelSize(R.dimen.badge_default_height)));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Padding is in raw pixels, not density-scaled.
			img.setPadding(5, 5, 5, 5);
		} else {
			img = (DynamicImageView) convertView;
		}
		// Recycled views carry an old position, so the tag is reset on every bind, before
		// displayImage, so that onImageLoaded reads the right filter.
		img.setTag(position);
		img.setImageLoadCallback(this);
		imageCache.displayImage(items.get(position).getValue(), img);
		img.setOnClickListener(null);
		img.setEnabled(false);
		return img;
	}

	// Shows a spinner while loading, dims disabled badges once loaded and clears the image on failure
	@Override
	public void onImageLoaded(DynamicImageView view, int state) {
		switch (state) {
			case 1:
				// State 1 gets a fresh spinner drawable cycling every 2000 ms.
				LoadingRenderer progressBuilder = new LoadingRenderer(context);
				progressBuilder.setDuration(2000L);
				LoadingDrawable progress = new LoadingDrawable(progressBuilder);
				view.setImageDrawable(progress);
				progress.start();
				break;
			case 2:
				// Alpha 51 of 255 draws a disabled filter's badge at about 20% opacity; enabled
				// ones are fully opaque.
				if (!items.get((Integer) view.getTag()).getEnabled()) {
					imageCache.setViewAlpha(view, 51);
				} else {
					imageCache.setViewAlpha(view, 255);
				}
				break;
			case 3:
				view.setImageDrawable(null);
				break;
		}
	}
}
