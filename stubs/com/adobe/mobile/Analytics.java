// Stand-in for the Adobe Mobile SDK (analytics service, not rebuilt): Analytics keeps the last
// action tracked, so that it can be read back.
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {

    private static String lastAction;

    private Analytics() {
    }

    public static synchronized void trackAction(String action, Map<String, Object> contextData) {
        lastAction = action;
    }

    public static synchronized void trackState(String state, Map<String, Object> contextData) {
    }

    public static synchronized String getLastAction() {
        return lastAction;
    }
}
