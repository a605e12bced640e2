package com.pelletix.us.QuittersCircle.activities;

import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Issue 9: first start, splash routing, the take-over notice and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartShowsTheNoticeOnceThenTheWelcomeScreen() {
        AppDriver app = AppDriver.launch();
        assertEquals(TakeOverActivity.class, app.screen().getClass());
        app.tap(R.id.btnCloseTakeOverScreen);
        assertEquals(WelcomeActivity.class, app.screen().getClass());
        app.close();

        assertEquals(WelcomeActivity.class, AppDriver.launch().screen().getClass());
    }

    @Test
    public void startWithSignedInUserGoesToDashboardAndSendsTheLoginEvent() throws Exception {
        String email = "start" + System.nanoTime() + "@example.com";
        String janrainId = AppDriver.registeredAccount(email, "Secret#123", "Stella", "Start", true);
        AppDriver app = SignInTest.signIn(email, "Secret#123");
        assertEquals(DashboardActivity.class, app.screen().getClass());
        app.close();
        int logins = loginEvents(janrainId);

        assertEquals(DashboardActivity.class, AppDriver.launch().screen().getClass());
        assertEquals(logins + 1, loginEvents(janrainId));
    }

    private static int loginEvents(String janrainId) throws Exception {
        return ((JSONArray) AppDriver.webService("/person/" + janrainId + "/events?eventType=loginUser")).length();
    }
}
