package com.pelletix.us.pfizerdefaultmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells a callback how the ImageLoader's load of its image goes: 1 when the
 * load starts, 2 when the image is shown, 3 when the load failed.
 */
public class DynamicImageView extends ImageView {

    public interface ImageLoadCallback {
        void onImageLoaded(DynamicImageView view, int state);
    }

    private ImageLoadCallback imageLoadCallback;

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageLoadCallback(ImageLoadCallback callback) {
        this.imageLoadCallback = callback;
    }

    public void onLoadStarted() {
        notifyState(1);
    }

    public void onLoadFinished() {
        notifyState(2);
    }

    public void onLoadFailed() {
        notifyState(3);
    }

    private void notifyState(int state) {
        if (imageLoadCallback != null) {
            imageLoadCallback.onImageLoaded(this, state);
        }
    }
}
