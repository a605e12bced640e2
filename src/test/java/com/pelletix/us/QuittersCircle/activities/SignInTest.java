package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.janrain.android.Jump;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: sign in with e-mail and password, and sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Welcome screen -> Sign in -> e-mail and password -> Sign in. */
    static AppDriver signIn(String email, String password) {
        AppDriver app = AppDriver.launch();
        if (app.screen() instanceof TakeOverActivity) {
            app.tap(R.id.btnCloseTakeOverScreen);
        }
        return app.tap(R.id.btnlogin)
                .type(R.id.etv_login_email, email)
                .type(R.id.etv_login_password, password)
                .tap(R.id.btn_signIn);
    }

    @Test
    public void registeredUserSignsInAndSeesTheDashboardWithTheirName() throws Exception {
        String email = "signin" + System.nanoTime() + "@example.com";
        String janrainId = AppDriver.registeredAccount(email, "Secret#123", "Simone", "Signin", true);

        AppDriver app = signIn(email, "Secret#123");

        assertEquals(DashboardActivity.class, app.screen().getClass());
        assertEquals(janrainId, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        assertEquals(janrainId, SharedPreferencesStore.getJanrainId(RuntimeEnvironment.getApplication()));
        assertTrue(texts(app.screen().getWindow().getDecorView()).contains("Simone"));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithItsMessage() throws Exception {
        String email = "wrong" + System.nanoTime() + "@example.com";
        AppDriver.registeredAccount(email, "Secret#123", "Walt", "Wrong", true);

        AppDriver app = signIn(email, "Secret#124");

        assertEquals(RegLoginActivity.class, app.screen().getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.screen().getString(R.string.password_validation_msg_login),
                String.valueOf(shadowOf(dialog).getMessage()));
        assertNull(Jump.o());
    }

    @Test
    public void signOutReturnsToTheWelcomeScreenAndANewStartDoesNotSignIn() throws Exception {
        String email = "signout" + System.nanoTime() + "@example.com";
        AppDriver.registeredAccount(email, "Secret#123", "Otto", "Signout", true);
        AppDriver app = signIn(email, "Secret#123");
        assertEquals(DashboardActivity.class, app.screen().getClass());

        app.tap(R.id.menu_settings);
        assertEquals(UserProfileQuitterSettingsActivity.class, app.screen().getClass());
        app.tap(R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(WelcomeActivity.class, app.screen().getClass());
        assertNull(Jump.o());
        app.close();

        assertEquals(WelcomeActivity.class, AppDriver.launch().screen().getClass());
    }

    private static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
