/*
 * Signs in through the UI with a wrong password and then the right one, for an account registered
 * through AppDriver. The wrong password must leave the login screen up with the login validation
 * alert. After the right one and the day-0 survey, the profile must be in the local person table,
 * be the current person and have its id in shared preferences. signIn is also used by the sign-out
 * and signed-in-start tests.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.janrain.android.Jump;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with e-mail and password (sign out: SignOutTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Welcome screen -> Sign in -> e-mail and password -> Sign in. */
    static AppDriver signIn(String email, String password) {
        AppDriver app = AppDriver.launch();
        // Only the first start of a process shows the take-over notice, so it is closed when
        // present.
        if (app.screen() instanceof TakeOverActivity) {
            app.tap(R.id.btnCloseTakeOverScreen);
        }
        return app.tap(R.id.btnlogin)
                .type(R.id.etv_login_email, email)
                .type(R.id.etv_login_password, password)
                .tap(R.id.btn_signIn);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenAndTheRightOneOpensTheDashboardWithTheirProfile() throws Exception {
        String email = "signin" + System.nanoTime() + "@example.com";
        String janrainId = AppDriver.registeredAccount(email, "Secret#123", "Simone", "Signin", true);

        // Differs from the registered password in the last character only.
        AppDriver app = signIn(email, "Secret#124");
        app.assertScreen(RegLoginActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.screen().getString(R.string.password_validation_msg_login),
                String.valueOf(shadowOf(dialog).getMessage()));
        assertNull(Jump.o());
        // The alert's positive button closes it so the password field can be typed into again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        app.type(R.id.etv_login_password, "Secret#123").tap(R.id.btn_signIn);
        RegistrationTest.answerDayZeroSurvey(app);
        app.assertScreen(DashboardActivity.class);
        // The profile was imported from the web service, stored, and is the current person.
        Person stored = new PersonTable(RuntimeEnvironment.getApplication()).findPerson(janrainId);
        assertEquals("Simone", stored.getFirstName());
        assertTrue(stored.isQuitterFlag());
        assertEquals("Simone", PersonManager.getInstance().getCurrentPerson().getFirstName());
        // The saved id must be the one the registration returned.
        assertEquals(janrainId, SharedPreferencesStore.getJanrainId(RuntimeEnvironment.getApplication()));
    }
}
