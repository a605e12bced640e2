package com.pelletix.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost is the platform's own: Robolectric's stand-in keeps its tabs in a list, adds
 * no indicator views and finds the tab widget only through the activity, so a TabHost set up in a
 * fragment's onCreateView (the terms and privacy tabs) would have no tab widget. These shadows
 * shadow no method, so the real TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
