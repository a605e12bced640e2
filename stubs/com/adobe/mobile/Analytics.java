// Stand-in for the Adobe Mobile SDK (analytics service, not rebuilt): Analytics keeps the last
// action and the last state tracked, with their context data, so that they can be read back.
package com.adobe.mobile;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {

    private static String lastAction;
    private static Map<String, Object> lastActionData;
    private static String lastState;
    private static Map<String, Object> lastStateData;

    private Analytics() {
    }

    public static synchronized void trackAction(String action, Map<String, Object> contextData) {
        lastAction = action;
        lastActionData = contextData == null ? null : new HashMap<>(contextData);
        if (Config.getDebugLogging()) {
            Log.d("ADBMobile", "trackAction " + action + " " + contextData);
        }
    }

    public static synchronized void trackState(String state, Map<String, Object> contextData) {
        lastState = state;
        lastStateData = contextData == null ? null : new HashMap<>(contextData);
        if (Config.getDebugLogging()) {
            Log.d("ADBMobile", "trackState " + state + " " + contextData);
        }
    }

    public static synchronized String getLastAction() {
        return lastAction;
    }

    public static synchronized Map<String, Object> getLastActionData() {
        return lastActionData;
    }

    public static synchronized String getLastState() {
        return lastState;
    }

    public static synchronized Map<String, Object> getLastStateData() {
        return lastStateData;
    }
}
