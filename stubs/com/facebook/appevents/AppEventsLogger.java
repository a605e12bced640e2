// Stand-in for the Facebook SDK app events (analytics service, not rebuilt): counts activations
// and deactivations of the app on this device.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private static int activeCount;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Context context) {
        activeCount++;
    }

    public static synchronized void deactivateApp(Context context) {
        if (activeCount > 0) {
            activeCount--;
        }
    }

    /** True while more activateApp than deactivateApp calls were made. */
    public static synchronized boolean isAppActive() {
        return activeCount > 0;
    }
}
