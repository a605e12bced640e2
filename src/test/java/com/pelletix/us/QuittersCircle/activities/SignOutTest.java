/*
 * Signs in a registered account, then signs out from the quitter settings screen after confirming.
 * Checks that the welcome screen shows and that shared preferences no longer mark a signed-in
 * user, both then and after a fresh launch.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.janrain.android.Jump;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Sign out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signOutReturnsToTheWelcomeScreenAndANewStartDoesNotSignIn() throws Exception {
        String email = "signout" + System.nanoTime() + "@example.com";
        AppDriver.registeredAccount(email, "Secret#123", "Otto", "Signout", true);
        AppDriver app = SignInTest.signIn(email, "Secret#123");
        RegistrationTest.answerDayZeroSurvey(app);

        // From the dashboard, today's progress is tapped and the driver waits 1000 ms before the
        // settings menu item opens the quitter settings screen.
        app.assertScreen(DashboardActivity.class).tap(R.id.txv_todays_progress).waitFor(1000)
                .tap(R.id.menu_settings).assertScreen(UserProfileQuitterSettingsActivity.class);
        app.tap(R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle().assertScreen(WelcomeActivity.class);
        assertNull(Jump.o());
        assertFalse(SharedPreferencesStore.isUserSignedIn());
        app.close();

        // A new launch must not restore the session: the welcome screen shows again.
        AppDriver.launch().assertScreen(WelcomeActivity.class);
        assertNull(Jump.o());
    }
}
