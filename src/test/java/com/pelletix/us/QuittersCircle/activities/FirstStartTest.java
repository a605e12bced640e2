/*
 * Checks that the take-over notice shows only on the first launch: after it is closed the welcome
 * screen shows, and a second launch, after close, goes straight to the welcome screen.
 */
package com.pelletix.us.QuittersCircle.activities;

import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** First start, splash routing, the take-over notice and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartShowsTheNoticeOnceThenTheWelcomeScreen() {
        AppDriver app = AppDriver.launch();
        app.assertScreen(TakeOverActivity.class);
        app.tap(R.id.btnCloseTakeOverScreen);
        app.assertScreen(WelcomeActivity.class);
        app.close();

        AppDriver.launch().assertScreen(WelcomeActivity.class);
    }
}
