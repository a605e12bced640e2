package com.pelletix.us.QuittersCircle.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.activity.SelectOrgCustomerActivity;
import com.pelletix.us.QuittersCircle.welcomemodal.activities.WelcomeScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 10: registration as a quitter and as a supporter, from the welcome screen to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void quitterRegistersThroughTheScreens() throws Exception {
        register(R.id.rl_QuitterSwipeViewContainer, true);
    }

    @Test
    public void supporterRegistersThroughTheScreens() throws Exception {
        register(R.id.rl_SupporterSwipeViewContainer, false);
    }

    @Test
    public void underAgeBirthDateKeepsContinueOff() {
        AppDriver app = toAgeGate("teen" + System.nanoTime() + "@example.com", R.id.rl_QuitterSwipeViewContainer);
        pickBirthDate(app, 16);
        assertFalse(app.view(R.id.btn_continue).isEnabled());
        assertEquals("", app.<android.widget.TextView>view(R.id.date_text).getText().toString());
    }

    private void register(int role, boolean quitter) throws Exception {
        String email = "reg" + System.nanoTime() + "@example.com";
        AppDriver app = toAgeGate(email, role);
        pickBirthDate(app, 30);
        app.tap(R.id.rb_female).tap(R.id.btn_continue);
        assertEquals(TermsPrivacyActivity.class, app.screen().getClass());
        app.tap(R.id.accept_terms_checkBox).tap(R.id.age_declaration_checkBox).tap(R.id.btn_done);

        assertEquals(SelectOrgCustomerActivity.class, app.screen().getClass());
        app.tap(R.id.tv_not_referred_skip_this);
        assertEquals(WelcomeScreenActivity.class, app.screen().getClass());
        app.tap(R.id.ws_close_btn);
        assertEquals(DashboardActivity.class, app.screen().getClass());

        String janrainId = SharedPreferencesStore.getJanrainId(RuntimeEnvironment.getApplication());
        Person stored = new PersonTable(RuntimeEnvironment.getApplication()).findPerson(janrainId);
        assertNotNull(stored);
        assertEquals(email, stored.getEmail());
        assertEquals(janrainId, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        JSONObject person = (JSONObject) AppDriver.webService("/person/" + janrainId);
        assertNotNull(person);
        assertEquals(email, person.getString("email"));
        assertEquals("Rena", person.getString("firstName"));
        assertEquals(quitter, person.getJSONObject("attributes").getBoolean("isQuitter"));
        assertEquals(!quitter, person.getJSONObject("attributes").getBoolean("isSupporter"));
    }

    /** Welcome -> Register -> e-mail and password -> names -> role: the age gate. */
    private AppDriver toAgeGate(String email, int role) {
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, android.content.Intent i) {
                System.out.println("DBG bc " + i.getExtras() + " on " + Thread.currentThread().getName());
            }
        }, new android.content.IntentFilter(com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction.BROADCAST_MESSAGE.qualifiedName));
        AppDriver app = AppDriver.launch();
        if (app.screen() instanceof TakeOverActivity) {
            app.tap(R.id.btnCloseTakeOverScreen);
        }
        app.tap(R.id.btnregister)
                .type(R.id.etv_registrationDetails_firstName, email)
                .type(R.id.etv_registrationEmail_password, "Secret#123")
                .type(R.id.etv_registrationEmail_confirmPassword, "Secret#123")
                .tap(R.id.btn_registrationDetails_next);
        System.out.println("DBG direct " + new com.pelletix.us.QuittersCircle.Utils.WebServiceClient().sendJson(com.pelletix.us.QuittersCircle.Utils.WebServiceURLs.GetRecordByEmailId.url + email, com.pelletix.us.QuittersCircle.Utils.WebServiceURLs.GetRecordByEmailId.method, null) + " " + com.pelletix.us.QuittersCircle.Utils.WebServiceURLs.GetRecordByEmailId.url);
        System.out.println("DBG error " + ((android.widget.EditText) app.view(R.id.etv_registrationDetails_firstName)).getError());
        assertEquals(CreateUserProfileActivity.class, app.screen().getClass());
        app.type(R.id.etv_registrationDetails_firstName, "Rena")
                .type(R.id.etv_registrationDetails_LastName, "Gist")
                .tap(R.id.btn_registrationDetails_next);
        assertEquals(ChooseUserActivity.class, app.screen().getClass());
        app.tap(role);
        assertEquals(AgeGatingActivity.class, app.screen().getClass());
        assertFalse(app.view(R.id.btn_continue).isEnabled());
        return app;
    }

    private void pickBirthDate(AppDriver app, int yearsAgo) {
        app.tap(R.id.set_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }
}
