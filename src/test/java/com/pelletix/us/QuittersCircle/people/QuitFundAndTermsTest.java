/*
 * Signs a quitter in, opens the quit fund screen and checks where its two buttons lead. The vendor
 * button opens a confirmation dialog whose continue button starts a web view of the fund's site.
 * The return button goes back to the dashboard with the quit plan asked for. The toolbar's terms
 * item opens the terms screen read-only, with its acceptance controls hidden.
 */
package com.pelletix.us.QuittersCircle.people;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.QuitFundActivity;
import com.pelletix.us.QuittersCircle.activities.TermsPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quit fund page and the terms and privacy opened from the toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class QuitFundAndTermsTest {

    @Test
    public void theQuitFundLeadsToItsSiteAndBackToThePlanAndTheMenuShowsTheTerms() throws Exception {
        // A signed-in quitter is set up before the screen is built, so the screen has a current
        // person.
        People.signIn(People.register("Fay", true), "Fay", true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        QuitFundActivity fund = Robolectric.buildActivity(QuitFundActivity.class).setup().get();

        fund.findViewById(R.id.btn_crowfunding_vendor).performClick();
        // The site is opened only after the dialog's continue button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        Intent site = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.giveforward.com/quitterscircle"), site.getData());

        fund.findViewById(R.id.btn_return_inner_circle).performClick();
        Intent back = app.getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        // LAUNCH_QUITPLAN defaults to false here, so the check passes only if the extra was put as
        // true.
        assertTrue(back.getBooleanExtra("LAUNCH_QUITPLAN", false));

        ((Toolbar) fund.findViewById(R.id.toolbar_quit_fund)).getMenu().performIdentifierAction(R.id.action_terms, 0);
        // The intent recorded from the menu is passed on so the terms screen sees how it was
        // opened.
        TermsPrivacyActivity terms = Robolectric.buildActivity(TermsPrivacyActivity.class, app.getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/terms_english.html", shadowOf((WebView) terms.findViewById(R.id.wbv_terms)).getLastLoadedUrl());
        // Opened from the menu, the terms screen hides the accept layout; in the sign-up path the
        // same checkboxes are shown and ticked.
        assertEquals(View.GONE, terms.findViewById(R.id.accept_layout).getVisibility());
    }
}
