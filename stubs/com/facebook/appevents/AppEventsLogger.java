// Stand-in for the Facebook SDK app events (analytics service, not rebuilt): takes the app's
// activations and deactivations; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
