/*
 * Drives quitter registration through every screen with AppDriver, then checks the result in the
 * local person table, the current person, and the web service's person record and events. register
 * is shared with the supporter class: it reaches the age gate through toAgeGate, picks a birth
 * date that must be refused, then a valid one, and walks consent, referral skip, the optional
 * survey and the welcome pages. answerDayZeroSurvey is also called by the sign-in tests, which
 * meet the same survey after signing in.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.questionnaire.SurveyActivity;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.activity.SelectOrgCustomerActivity;
import com.pelletix.us.QuittersCircle.survey.activities.SurveyCompletedActivity;
import com.pelletix.us.QuittersCircle.welcomemodal.activities.WelcomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration as a quitter, from the welcome screen to the dashboard (the supporter: SupporterRegistrationTest). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void quitterRegistersThroughTheScreensAfterAnUnderAgeBirthDateIsRefused() throws Exception {
        // Passes the quitter role container, quitter true, a 17-year-old birth date that must be
        // refused, then age 30, so no parental consent is expected.
        register(R.id.rl_QuitterSwipeViewContainer, true, 17, 30);
    }

    /**
     * Registers with the role, aged age; a birth date underAge years back is refused first (Continue
     * stays off). Ages 13 to 17 see and send the parental consent.
     */
    static void register(int role, boolean quitter, int underAge, int age) throws Exception {
        String email = "reg" + System.nanoTime() + "@example.com";
        AppDriver app = toAgeGate(email, role);
        pickBirthDate(app, underAge);
        // With the refused date, Continue stays disabled, the date field is emptied and an alert
        // carries age_error; its positive button is clicked so the picker can be opened again.
        assertFalse(app.view(R.id.btn_continue).isEnabled());
        assertEquals("", app.<TextView>view(R.id.date_text).getText().toString());
        assertEquals(app.screen().getString(R.string.age_error), String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickBirthDate(app, age);
        assertTrue(app.view(R.id.btn_continue).isEnabled());
        app.tap(R.id.rb_female).tap(R.id.btn_continue);
        app.assertScreen(TermsPrivacyActivity.class);
        // Only ages below 18 count as teen: age 30 gives false and age 15 gives true, which
        // decides whether the declaration text must equal parental_consent_text and what the
        // stored consent flag must be.
        boolean teen = age < 18;
        assertEquals(teen, app.screen().getString(R.string.parental_consent_text).equals(
                app.<TextView>view(R.id.txv_ageDeclaration).getText().toString()));
        app.tap(R.id.accept_terms_checkBox).tap(R.id.age_declaration_checkBox).tap(R.id.btn_done);

        app.assertScreen(SelectOrgCustomerActivity.class);
        app.tap(R.id.tv_not_referred_skip_this);
        // The next screen is checked by type instead of asserted, so the same walk serves both the
        // quitter and the supporter class.
        if (app.screen() instanceof SurveyActivity) {
            // The day-0 survey, where the app offers one to the role (it comes back to the welcome pages).
            answerDayZeroSurvey(app);
        }
        app.assertScreen(WelcomeScreenActivity.class);
        app.tap(R.id.ws_close_btn);
        app.assertScreen(DashboardActivity.class);

        // The id saved in shared preferences at sign-up is the key for the table, current-person
        // and web-service checks below.
        String janrainId = SharedPreferencesStore.getJanrainId(RuntimeEnvironment.getApplication());
        Person stored = new PersonTable(RuntimeEnvironment.getApplication()).findPerson(janrainId);
        assertNotNull(stored);
        assertEquals(email, stored.getEmail());
        assertEquals(janrainId, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        // webService returns parsed JSON: here an object for the person, in events an array whose
        // length is counted.
        JSONObject person = (JSONObject) AppDriver.webService("/person/" + janrainId);
        assertNotNull(person);
        assertEquals(email, person.getString("email"));
        assertEquals("Rena", person.getString("firstName"));
        // isQuitter and isSupporter must be opposite: a quitter run expects true and false, a
        // supporter run false and true.
        assertEquals(quitter, person.getJSONObject("attributes").getBoolean("isQuitter"));
        assertEquals(!quitter, person.getJSONObject("attributes").getBoolean("isSupporter"));
        assertEquals(teen, person.getJSONObject("attributes").getBoolean("isParentalConsentGranted"));
        // Exactly one registerUser event, and a day1 event only for a quitter: 1 for the quitter
        // run, 0 for the supporter run.
        assertEquals(1, events(janrainId, "registerUser"));
        assertEquals(quitter ? 1 : 0, events(janrainId, "day1"));
    }

    /** The welcome pages, made again by the system after the app's process ended, show their screens. */
    @Test
    public void theWelcomePagesMadeAgainShowTheirScreens() {
        // setup runs create through resume, and recreate destroys and builds the activity again;
        // the main looper is idled so posted work draws the first page before its title is read.
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.getString(R.string.screen1_title), welcome.<TextView>findViewById(R.id.screenTitle).getText().toString());
    }

    private static int events(String janrainId, String type) throws Exception {
        return ((JSONArray) AppDriver.webService("/person/" + janrainId + "/events?eventType=" + type)).length();
    }

    /** The day-0 survey the app offers on the next screen: its first answer, Submit, and the thank-you screen. */
    static void answerDayZeroSurvey(AppDriver app) {
        app.assertScreen(SurveyActivity.class);
        // The first child of the answer button holder is clicked, so the survey's first answer is
        // chosen whatever its text.
        app.<ViewGroup>view(com.pelletix.questionnaire.R.id.linear_btn_holder).getChildAt(0).performClick();
        // Submit must open SurveyCompletedActivity, and the driver then waits 1000 ms before the
        // caller goes on to assert the next screen.
        app.tap(com.pelletix.questionnaire.R.id.submit).assertScreen(SurveyCompletedActivity.class).waitFor(1000);
    }

    /** Welcome -> Register -> e-mail and password -> names -> role: the age gate. */
    private static AppDriver toAgeGate(String email, int role) {
        AppDriver app = AppDriver.launch();
        // The take-over notice shows only on a process's first start, so it is closed when present
        // and skipped otherwise.
        if (app.screen() instanceof TakeOverActivity) {
            app.tap(R.id.btnCloseTakeOverScreen);
        }
        app.tap(R.id.btnregister)
                .type(R.id.etv_registrationDetails_firstName, email)
                .type(R.id.etv_registrationEmail_password, "Secret#123")
                .type(R.id.etv_registrationEmail_confirmPassword, "Secret#123")
                .tap(R.id.btn_registrationDetails_next);
        app.assertScreen(CreateUserProfileActivity.class);
        app.type(R.id.etv_registrationDetails_firstName, "Rena")
                .type(R.id.etv_registrationDetails_LastName, "Gist")
                .tap(R.id.btn_registrationDetails_next);
        app.assertScreen(ChooseUserActivity.class);
        // role is the view id of the chosen role's container, tapped to pick quitter or supporter.
        app.tap(role);
        app.assertScreen(AgeGatingActivity.class);
        assertFalse(app.view(R.id.btn_continue).isEnabled());
        return app;
    }

    /**
     * Sets today's date minus yearsAgo years, so yearsAgo 17 gives the same day and month 17 years
     * back. Calendar months are 0-based, as updateDate expects, so the month passes through
     * unchanged.
     */
    private static void pickBirthDate(AppDriver app, int yearsAgo) {
        app.tap(R.id.set_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }
}
