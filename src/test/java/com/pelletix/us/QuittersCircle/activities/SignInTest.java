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
    public void wrongPasswordStaysOnTheLoginScreenAndTheRightOneOpensTheDashboardWithTheirName() throws Exception {
        String email = "signin" + System.nanoTime() + "@example.com";
        String janrainId = AppDriver.registeredAccount(email, "Secret#123", "Simone", "Signin", true);

        AppDriver app = signIn(email, "Secret#124");
        assertEquals(RegLoginActivity.class, app.screen().getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.screen().getString(R.string.password_validation_msg_login),
                String.valueOf(shadowOf(dialog).getMessage()));
        assertNull(Jump.o());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        app.type(R.id.etv_login_password, "Secret#123").tap(R.id.btn_signIn);
        System.out.println("DBG screen " + texts(app.screen().getWindow().getDecorView()).replace('\n', '|') + " dialog " + (ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().isShowing() + " " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).replace('\n', '|')) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " cur " + PersonManager.getInstance().getCurrentPerson());
        assertEquals(DashboardActivity.class, app.screen().getClass());
        assertEquals(janrainId, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        assertEquals(janrainId, SharedPreferencesStore.getJanrainId(RuntimeEnvironment.getApplication()));
        assertTrue(texts(app.screen().getWindow().getDecorView()).contains("Simone"));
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
