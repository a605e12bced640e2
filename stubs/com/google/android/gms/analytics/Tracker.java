// Stand-in for Google Play services analytics (analytics service, not rebuilt): a tracker takes the
// screen name and the hits it is given; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(int configResId) {
    }

    public synchronized void setScreenName(String screenName) {
    }

    public synchronized void send(Map<String, String> params) {
    }
}
