/*
 * Walks a Facebook sign-in whose e-mail already has a password account. The password account is
 * registered through AppDriver and a Facebook-type account for the same e-mail is placed on the
 * device. The merge dialog's positive button must lead to the login screen with that e-mail filled
 * in. After the password sign-in and the day-0 survey, the app must be on the dashboard as the
 * registered person.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.janrain.android.Jump;
import com.janrain.android.a.LocalAccounts;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Facebook sign-in of an e-mail that has a password account: merge, then sign in with the password. */
@RunWith(RobolectricTestRunner.class)
public class FacebookMergeTest {

    @Test
    public void facebookAccountIsMergedIntoThePasswordAccountOnSignIn() throws Exception {
        // System.nanoTime in the address gives each run a fresh e-mail to register.
        String email = "merge" + System.nanoTime() + "@example.com";
        String janrainId = AppDriver.registeredAccount(email, "Secret#123", "Mia", "Merge", true);
        // The account goes into Robolectric's shadow AccountManager under Jump's Facebook account
        // type, so the device holds a Facebook account named by the e-mail.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, Jump.FACEBOOK_ACCOUNT_TYPE));

        AppDriver app = AppDriver.launch().tap(R.id.btnCloseTakeOverScreen).tap(R.id.fb_button);
        AlertDialog merge = (AlertDialog) ShadowDialog.getLatestDialog();
        merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle().assertScreen(RegLoginActivity.class);
        EditText emailField = app.view(R.id.etv_login_email);
        assertEquals(email, emailField.getText().toString());
        // A field that cannot take focus keeps the merged e-mail from being edited before the
        // password is typed.
        assertFalse(emailField.isFocusable());

        app.type(R.id.etv_login_password, "Secret#123").tap(R.id.btn_signIn);
        RegistrationTest.answerDayZeroSurvey(app);
        app.assertScreen(DashboardActivity.class);
        assertEquals(janrainId, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        // The merge token reached the sign-in: the Facebook identity now belongs to the account.
        assertNotNull(LocalAccounts.findByIdentifier("facebook:" + email));
    }
}
