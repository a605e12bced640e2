/*
 * Holds the welcome pages as a read-only map keyed by pager position, from 0 to 2. The titles,
 * descriptions and images come from app resources through the application instance. The map is
 * built once, when the class is first loaded. The pager adapter reads its size and looks up its
 * entries by position.
 */
package com.pelletix.us.QuittersCircle.welcomemodal;

import android.annotation.SuppressLint;
import android.support.v4.content.res.ResourcesCompat;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.welcomemodal.model.WelcomeScreen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WelcomeScreens {
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, WelcomeScreen> SCREENS = Collections.unmodifiableMap(new HashMap<Integer, WelcomeScreen>() {
        {
            // All three lines run at class load, so the application instance and its resources
            // must exist before anything first touches SCREENS.
            put(0, new WelcomeScreen(QCApplication.getInstance().getResources().getString(R.string.screen1_title), QCApplication.getInstance().getResources().getString(R.string.screen1_desc), ResourcesCompat.getDrawable(QCApplication.getInstance().getResources(), R.drawable.ws_logo, null)));
            put(1, new WelcomeScreen(QCApplication.getInstance().getResources().getString(R.string.screen2_title), QCApplication.getInstance().getResources().getString(R.string.screen2_desc), ResourcesCompat.getDrawable(QCApplication.getInstance().getResources(), R.drawable.ws2_logo, null)));
            // Only the last page sets a footer state of -1 and its own button text; the first two
            // keep the WelcomeScreen defaults.
            put(2, new WelcomeScreen(QCApplication.getInstance().getResources().getString(R.string.screen3_title), QCApplication.getInstance().getResources().getString(R.string.screen3_desc), ResourcesCompat.getDrawable(QCApplication.getInstance().getResources(), R.drawable.ws3_logo, null)).setFooterState(-1).setButtonText(QCApplication.getInstance().getResources().getString(R.string.ws_footer_text)));
        }
    });
}
