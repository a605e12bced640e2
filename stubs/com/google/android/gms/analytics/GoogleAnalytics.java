// Stand-in for Google Play services analytics (analytics service, not rebuilt): one instance per
// process that hands out trackers; hits stay on the device.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId is the tracker's XML configuration. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
