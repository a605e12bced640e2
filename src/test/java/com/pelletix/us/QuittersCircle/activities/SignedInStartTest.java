/*
 * Signs in once, closes the app on the dashboard, then relaunches and expects the dashboard
 * directly plus one more loginUser event on the web service.
 */
package com.pelletix.us.QuittersCircle.activities;

import com.pelletix.testing.AppDriver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A start with a signed-in user and a stored person goes to the dashboard and tells the web service. */
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    @Test
    public void startWithSignedInUserGoesToTheDashboardAndSendsTheLoginEvent() throws Exception {
        String email = "start" + System.nanoTime() + "@example.com";
        String janrainId = AppDriver.registeredAccount(email, "Secret#123", "Stella", "Start", true);
        AppDriver app = SignInTest.signIn(email, "Secret#123");
        RegistrationTest.answerDayZeroSurvey(app);
        app.assertScreen(DashboardActivity.class).close();
        // Counted after the first sign-in, so the later check measures only what the relaunch
        // adds.
        int logins = loginEvents(janrainId);

        AppDriver.launch().assertScreen(DashboardActivity.class);
        // Exactly one new login event: for example, 1 before the relaunch must become 2.
        assertEquals(logins + 1, loginEvents(janrainId));
    }

    private static int loginEvents(String janrainId) throws Exception {
        return ((JSONArray) AppDriver.webService("/person/" + janrainId + "/events?eventType=loginUser")).length();
    }
}
