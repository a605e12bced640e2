package com.pelletix.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the started screens that take part in the recall check. The screen that brings the app
 * to the foreground (none other is started) is asked to run the check; screens started while
 * another is already in the foreground skip it.
 */
public class ActivityTracker {

    /**
     * Implemented by the screens that register themselves from onStart and unregister from onStop.
     */
    public interface Callbacks {

        void startRecallCheck();

        void onCheckSkipped();
    }

    private static final List<Callbacks> started = new ArrayList<>();

    public static void register(Callbacks callbacks) {
        boolean foreground;
        synchronized (started) {
            if (started.contains(callbacks)) {
                return;
            }
            foreground = started.isEmpty();
            started.add(callbacks);
        }
        if (foreground) {
            callbacks.startRecallCheck();
        } else {
            callbacks.onCheckSkipped();
        }
    }

    public static void unregister(Callbacks callbacks) {
        synchronized (started) {
            started.remove(callbacks);
        }
    }
}
