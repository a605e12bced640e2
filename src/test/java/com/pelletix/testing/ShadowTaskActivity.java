package com.pelletix.testing;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's finishAffinity: Android finishes the screen and every screen below it in its task (the
 * app has one task); Robolectric finishes the screen alone. AppDriver finishes the others.
 */
@Implements(Activity.class)
public class ShadowTaskActivity extends ShadowActivity {

    /** Whether a screen finished its task since AppDriver last looked. */
    static volatile boolean taskFinished;

    @Override
    @Implementation
    protected void finishAffinity() {
        super.finishAffinity();
        taskFinished = true;
    }
}
