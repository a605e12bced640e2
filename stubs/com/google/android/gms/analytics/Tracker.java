// Stand-in for Google Play services analytics (analytics service, not rebuilt): a tracker keeps the
// screen name it is given and the last hit sent, with the screen name added as "&cd".
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        lastHit = hit;
    }

    public synchronized Map<String, String> getLastHit() {
        return lastHit;
    }

    public int getConfigResId() {
        return configResId;
    }
}
