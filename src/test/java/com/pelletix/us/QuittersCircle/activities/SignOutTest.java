package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.janrain.android.Jump;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

/** Issue 11: sign out from the settings. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SignOutTest {

    @Test
    public void signOutReturnsToTheWelcomeScreenAndANewStartDoesNotSignIn() throws Exception {
        String email = "signout" + System.nanoTime() + "@example.com";
        AppDriver.registeredAccount(email, "Secret#123", "Otto", "Signout", true);
        AppDriver app = SignInTest.signIn(email, "Secret#123");
        RegistrationTest.answerDayZeroSurvey(app);

        app.assertScreen(DashboardActivity.class);
        android.view.View panel = app.view(R.id.dashboardInnerCircleParent);
        System.out.println("DBG y0 " + panel.getY() + " " + app.view(R.id.dashboardMoodRingParent).getY());
        java.lang.reflect.Field f = DashboardActivity.class.getDeclaredField("slidingPanel");
        f.setAccessible(true);
        Object sp = f.get(app.screen());
        System.out.println("DBG sp " + sp + " vis " + ((com.pelletix.us.QuittersCircle.Utils.ExpandCollapseHelper) sp).isVisibleState() + " exp " + ((com.pelletix.us.QuittersCircle.Utils.ExpandCollapseHelper) sp).isExpanded() + " text " + app.view(R.id.txv_todays_progress) + " " + app.view(R.id.txv_todays_progress).hasOnClickListeners());
        app.view(R.id.txv_todays_progress).performClick();
        System.out.println("DBG vis after " + ((com.pelletix.us.QuittersCircle.Utils.ExpandCollapseHelper) sp).isVisibleState() + " exp " + ((com.pelletix.us.QuittersCircle.Utils.ExpandCollapseHelper) sp).isExpanded() + " anim " + panel.getAnimation());
        app.settle();
        System.out.println("DBG y1 " + panel.getY() + " " + app.view(R.id.dashboardMoodRingParent).getY() + " anim " + panel.getAnimation());
        app.waitFor(1000);
        System.out.println("DBG y2 " + panel.getY() + " " + app.view(R.id.dashboardMoodRingParent).getY() + " anim " + panel.getAnimation());
        app.view(R.id.menu_settings).performClick();
        System.out.println("DBG next " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() + " cur " + com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().isQuitterFlag());
        app.settle().assertScreen(UserProfileQuitterSettingsActivity.class);
        app.tap(R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle().assertScreen(WelcomeActivity.class);
        assertNull(Jump.o());
        app.close();

        AppDriver.launch().assertScreen(WelcomeActivity.class);
        assertNull(Jump.o());
    }
}
