/*
 * Turns every scroll change into a two-value state for one registered listener: 0 while the
 * vertical offset is under 5 pixels, and 1 otherwise. The listener is called on each change, so it
 * receives the same value again and again while scrolling stays within one band.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description: Tracks user scrolling and reports whether the view is scrolled near the top
 */
public class QCScrollView extends ScrollView {

    private ScrollStateListener scrollStateListener;

    public QCScrollView(Context context) {
        super(context);
    }

    public QCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QCScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollStateListener != null) {
            // For example, an offset of 4 gives 0 and an offset of 5 gives 1; the horizontal
            // offset is not consulted.
            scrollStateListener.onScrollStateChanged(t < 5 ? 0 : 1);
        }
    }

    public interface ScrollStateListener {
        public void onScrollStateChanged(int scrollPosition);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops the reports.
     */
    public void setScrollStateListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

}
