/*
 * Wraps an Activity to read its screen settings: the constructor stores its window manager,
 * default display and screen-size class, getOrientation reads the current orientation on each
 * call, and a static helper requests a fixed orientation.
 */
package com.pelletix.us.pfizerdefaultmodule.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen utility.
 */
@SuppressWarnings("pmd")
public class ScreenHelper {

    private static final String LOG_TAG = "com.pelletix.us.pfizerdefaultmodule.e.c";
    private Activity activity;
    private WindowManager windowManager;
    private Display display;
    private int screenLayout;

    /**
     * Class constructor.
     *
     * @param activity - the current activity
     */
    public ScreenHelper(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        screenLayout = activity.getResources().getConfiguration().screenLayout;
        // The mask keeps only the screen-size bits of screenLayout, dropping its other flags.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Lock current activity to portrait orientation
     *
     * @param activity - the current activity
     */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Get current orientation-
     *
     */
    public int getOrientation() {
        // Read from the live configuration each time, so a rotation after construction is
        // reflected.
        return activity.getResources().getConfiguration().orientation;
    }
}
