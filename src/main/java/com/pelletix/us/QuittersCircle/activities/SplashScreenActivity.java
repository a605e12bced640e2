/*
 * Entry screen that routes the app once QCApplication reports jumpLoaded, triggered either by a
 * JumpLoaded message or by onResume. When Jump.o() returns nothing, it opens the takeover or
 * welcome screen at once. Otherwise LoadUserTask looks up the person off the main thread, then on
 * the main thread restores the session, posts a login event and chooses the next screen. The
 * static navigating flag prevents two routings at once, and launchActivity closes the splash after
 * each launch.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.janrain.android.Jump;
import com.janrain.android.a.f;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.activity.SelectOrgCustomerActivity;
import com.pelletix.us.QuittersCircle.welcomemodal.activities.WelcomeScreenActivity;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import org.json.JSONException;

/**
 * Activity that shows the splashscreen
 */
public class SplashScreenActivity extends BaseActivity {

    private final boolean skipDelay = false;
    /**
     * Static, so it is shared by every instance; it stays true from the start of routing until the
     * next activity is launched.
     */
    private static boolean navigating = false;

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {
    }

    @Override
    protected void onPfizerMessage(PfizerMessage pfizerMessage, Intent intent) {
        super.onPfizerMessage(pfizerMessage, intent);

        switch (pfizerMessage) {
            case JumpLoaded:
                // Routing is skipped if it is already underway, for example when onResume started
                // it first.
                if (!navigating) {
                    setupCheckInFab();
                }

                break;
        }
    }

    @Override
    boolean shouldTrackScreen() {
        // The base class's screen tracking and survey check are turned off for this screen.
        return false;
    }

    @Override
    protected boolean shouldCheckSurvey() {
        return false;

    }

    private void sendPersonEvent(Person p) {
        RESTUtil restUtil = new RESTUtil("EventWebService");
        // The login event payload is built from the person's id and posted to the CreateEvent
        // endpoint, with this activity passed to RESTUtil.
        restUtil.startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, EventPayloadBuilder.buildLoginEvent(p.getJanrainId()).toString(), this);
    }

    private void launchActivity(Class pinClass) {
        Intent i = new Intent(this, pinClass);
        startActivity(i);
        // Finishing keeps the splash screen out of the back stack once the next screen opens.
        super.finish();
    }

    /**
     * Navigates directly when no Jump user is signed in, otherwise loads the user in the background
     */
    private void setupCheckInFab() {

        // Set before either branch so a concurrent trigger sees routing in progress.
        navigating = true;

        f userData = Jump.o();

        if (userData == null) {
            Class dest = WelcomeActivity.class;

            // The takeover screen takes priority over the welcome screen until it has been
            // displayed.
            if (!SharedPreferencesStore.isTakeoverScreenDisplayed(this)) {
                dest = TakeOverActivity.class;

            }

            launchActivity(dest);
            // Only this synchronous branch clears the flag here; the task branch clears it in
            // onPostExecute.
            navigating = false;

        } else {
            (new LoadUserTask()).execute();
        }
    }

    /**
     * Task to load users data from database in background thread
     */
    private class LoadUserTask extends AsyncTask<Void, Void, Boolean> {

        private Person event;

        @Override
        protected Boolean doInBackground(Void... params) {

            // The database lookup runs on the background thread.
            event = setupToolbar();

            if (event != null) {
                // When the version checks pass, an event for the person is submitted and a sync is
                // started.
                if(( !new SharedPreferencesStore(SplashScreenActivity.this).isAppUpgraded() && AppUtils.isAppVersionChanged()) || AppUtils.isAppVersionChanged()){
                    AppUtils.submitEvent(event);
                    RESTUtil.startEventSync(getApplicationContext());
                }
            }

            // Success means a matching person was found in the local table.
            return event != null;

        }

        @Override
        protected void onPostExecute(Boolean success) {

            Class dest;
            if (success) {
                AppSyncManager.onSessionRestored();

                sendPersonEvent(event);

                // For a found user who has seen the takeover screen, a pending org-customer step
                // comes before a pending welcome screen, and otherwise the dashboard opens.
                if(SharedPreferencesStore.isTakeoverScreenDisplayed(getApplicationContext())){
                    if(SharedPreferencesStore.isOrgCustomerPending()) {
                        dest = SelectOrgCustomerActivity.class;
                    }
                    else if (SharedPreferencesStore.isWelcomeScreenPending()) {
                        dest = WelcomeScreenActivity.class;
                    } else {
                        dest = DashboardActivity.class;
                    }
                } else {
                    dest = TakeOverActivity.class;
                }
            } else {
                // With no matching person, the welcome screen opens if the takeover screen has
                // been displayed, and the takeover screen opens if not.
                if (SharedPreferencesStore.isTakeoverScreenDisplayed(getApplicationContext())) {
                    dest = WelcomeActivity.class;
                } else {
                    dest = TakeOverActivity.class;
                }
            }

            launchActivity(dest);
            navigating = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_splash_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Deactivation here pairs with the activateApp call in onResume.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // The application flag lets routing start on resume even when no JumpLoaded message
        // arrives at this screen.
        if(QCApplication.getInstance().jumpLoaded && !navigating) {
            setupCheckInFab();
        }
    }

    @Override
    protected Class getParentClass() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getToolbarId() {
        return -1;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    /**
     * Reads the signed-in user's id and e-mail, stores the e-mail and looks the person up in the database
     */
    private Person setupToolbar() {
        // If reading "uuid" throws JSONException, mPersonId stays empty and null is returned; if
        // only "email" fails, the id is still used.
        f userData = Jump.o();
        String mPersonId = "";
        try {

            mPersonId = userData.getString("uuid");

            String emailAddress = userData.getString("email");

            if (emailAddress != null && !emailAddress.equals("")) {
                // Only a non-empty e-mail is stored.
                SharedPreferencesStore.setEmailAddress(emailAddress, this);
            }

        } catch (JSONException e) {
        }

        if (!TextUtils.isEmpty(mPersonId)) {
            PersonTable personTable = new PersonTable(this);
            // Returns null when the id has no row in PersonTable.
            Person selfPerson = personTable.findPerson(mPersonId);

            if (selfPerson != null) {
                return selfPerson;
            }

        }

        return null;
    }
}
