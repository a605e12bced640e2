/*
 * Shows the terms and privacy HTML pages from the app's assets in two tabs and only offers the
 * done control once both checkboxes are ticked. On done, new users go through registration:
 * submitRegistration fills the person, registerUser hands a profile payload to Jump.a,
 * SignInHandler takes the returned uuid, and RegistrationTask posts the person record. A survey
 * loader or onRegistrationComplete then moves on to organisation selection. Existing users go
 * through submitTermsCompletion instead, which updates the person and profile and ends through
 * loader id 2 or 3 in finishWithSuccess. The static birthday and registering fields outlive any
 * single instance, while submitting blocks a second done or back tap during a submission.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.loaders.NotificationRefreshLoader;
import com.pelletix.us.QuittersCircle.loaders.SurveyNotificationLoader;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.activity.SelectOrgCustomerActivity;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.AlertDialogFragment;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;
import com.pelletix.us.pfizerdefaultmodule.tabs.TabAnimator;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsPrivacyFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Integer>, View.OnClickListener {

    private static final String TAG = TermsPrivacyFragment.class.getName();
    /**
     * Set to true by SignInHandler once the Janrain uuid is stored, and back to false only when
     * the person record has been created. While it is true, registerUser skips building the
     * account payload and only retries the person record with the stored id. It is static, so a
     * new instance of this screen sees the same value.
     */
    private static boolean registering;
    private WebView termsView;
    private WebView privacyView;
    private CheckBox acceptTermsBox;
    private CheckBox ageDeclarationBox;
    private TabHost tabHost;
    /**
     * Scroll position saved by onPause as a fraction of the content height. The web view client
     * reads it after the next page load, and 0 means there is nothing to restore.
     */
    private float termsScroll;
    private float privacyScroll;
    private TextView ageDeclarationText;
    private ImageButton doneButton;
    private TextView doneText;
    private LinearLayout acceptLayout;
    /**
     * Set by newInstance and kept across recreation through onSaveInstanceState and onCreate.
     * submitRegistration uses it as the person's date of birth, and updateJanrainProfile falls
     * back to it when the person's date of birth is empty.
     */
    private static String birthday = "";
    private ProgressDialog progressDialog;
    /**
     * Read from the activity intent in createView. It selects which done control appears, and in
     * submitTermsCompletion it keeps a non-quitter's quitter flag false.
     */
    private boolean dateChangeOnly;
    private final String termsTabTag = "TERMS_TAB";
    private final String termsUrl = "file:///android_asset/terms_english.html";
    private final String privacyUrl = "file:///android_asset/privacy_english.html";
    private String screenName = "Terms and Conditions";
    /**
     * Becomes true the first time both boxes are ticked and is not set back when a box is
     * unticked. onRegistrationComplete moves on to organisation selection only when it is true.
     */
    private boolean allAccepted = false;

    /**
     * Stops a second submission or a back press from running while one is in flight. It is cleared
     * when there is no network, when submitting throws, when the person record is not created and
     * when Janrain sign-in fails, so those are the paths that allow a retry.
     */
    private volatile boolean submitting = false;

    /**
     * Callbacks for loader id 3, which submitTermsCompletion starts for accounts registered before
     * version 4.2. When that loader finishes, the screen closes through finishWithSuccess.
     */
    private final LoaderManager.LoaderCallbacks<Void> profileLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new NotificationRefreshLoader(getContext());
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            loader.forceLoad();
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            finishWithSuccess();
        }
    };
    private SharedPreferencesStore userPrefs = null;

    /**
     * Turns the current scroll into a fraction that the web view clients turn back into pixels.
     * For example, a top of 0, scrollY of 500 and content height of 2000 give 0.25. On restore,
     * (2000 - 0) * 0.25 + 0 gives 500 again.
     */
    private float getScrollFraction(WebView view) {
        float verticalPosition = view.getTop();
        float contentHeight = view.getContentHeight();
        float webHeight = view.getScrollY() - verticalPosition;
        return webHeight / contentHeight;
    }

    public TermsPrivacyFragment() {

    }

    /**
     * The date of birth goes into the static field, not into the arguments. A userType of -1
     * leaves the fragment with no arguments at all, and hideAcceptLayout then hides the accept
     * area.
     */
    public static TermsPrivacyFragment newInstance(final int userType, String dateOfBirth) {
        TermsPrivacyFragment fragment = new TermsPrivacyFragment();
        birthday = dateOfBirth;
        if (userType != -1) {
            Bundle args = new Bundle();
            args.putInt("user_type", userType);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        return new SurveyNotificationLoader(getContext());
    }

    @Override
    protected View createView(View view, ViewGroup inflater, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_terms_privacy);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does nothing while a submission is running. After one back it
                // sets submitting, so a quick second tap cannot pop the back stack twice.
                if (!submitting) {
                    trackBackAndExit();
                    submitting = true;
                }
            }
        });
        termsView = (WebView) view.findViewById(R.id.wbv_terms);
        termsView.setWebViewClient(new TermsWebViewClient());
        termsView.loadUrl(termsUrl);
        privacyView = (WebView) view.findViewById(R.id.wbv_privacy);
        privacyView.setWebViewClient(new PrivacyWebViewClient());
        privacyView.loadUrl(privacyUrl);
        acceptTermsBox = (CheckBox) view.findViewById(R.id.accept_terms_checkBox);
        acceptTermsBox.setOnClickListener(this);
        ageDeclarationBox = (CheckBox) view.findViewById(R.id.age_declaration_checkBox);
        ageDeclarationBox.setOnClickListener(this);
        ageDeclarationText = (TextView) view.findViewById(R.id.txv_ageDeclaration);
        tabHost = (TabHost) view.findViewById(R.id.tbh_terms_privacy);
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec(termsTabTag);
        spec.setContent(R.id.tab1);
        spec.setIndicator(getActivity().getString(R.string.title_terms));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("PRIVACY_TAB");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getActivity().getString(R.string.title_privacy));
        tabHost.addTab(spec);
        // Each tab change reloads that tab's page. The reload fires onPageFinished again, which is
        // where a saved scroll fraction gets applied.
        tabHost.setOnTabChangedListener(new TabChangeListener(tabHost));
        doneButton = (ImageButton) view.findViewById(R.id.btn_done);
        doneText = (TextView) view.findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this);
        doneText.setOnClickListener(this);
        // This must be read before any checkbox click can reach updateDoneButton, which uses it.
        dateChangeOnly = getActivity().getIntent().getBooleanExtra("DATE_CHANGE_ONLY", false);
        doneButton.setOnClickListener(this);
        setupTabs();
        acceptLayout = (LinearLayout) view.findViewById(R.id.accept_layout);
        // Arguments are null only when newInstance was given -1 or the fragment was built
        // directly, and in that case no checkboxes or done control are shown.
        hideAcceptLayout(getArguments());
        updateTabColors(0);
        showParentalConsent();
        return view;
    }

    /**
     * Assumes exactly two tabs at indexes 0 and 1. The selected tab's title turns white and the
     * other turns purple.
     */
    private void updateTabColors(int selectedTab) {
        ((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
                .setTextColor(tabTextColor(selectedTab == 0));
        ((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
                .setTextColor(tabTextColor(selectedTab == 1));
    }

    private void hideAcceptLayout(Bundle arguments) {
        if (arguments == null) {
            acceptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Has two paths. With no Janrain id yet, it builds the full account payload and passes it to
     * Jump.a along with a SignInHandler. Once registering is true, it only rebuilds the
     * person-record request from the stored Janrain id.
     */
    private void registerUser(Person user, final String quitterToken) {
        if (!registering) {
            JSONObject payload = new JSONObject();

            try {
                // A null email throws here. The catch below rethrows it as a RuntimeException, and
                // because this runs inside onClick's try block, that handler dismisses the dialog
                // and clears submitting.
                payload.put("email", user.getEmail().toLowerCase());
                payload.put("displayName", user.getFirstName());
                payload.put("givenName", user.getFirstName());
                payload.put("familyName", user.getLastName());
                payload.put("password", user.getPassword());

                // Stays false when the date of birth is null or empty, so neither teen key is
                // written in that case.
                boolean isTeen = false;

                if (user.getDateOfBirth() != null && !user.getDateOfBirth().equals("")) {
                    isTeen = DateUtils.isTeenAge(user.getDateOfBirth());
                }

                JSONObject quittersCircle = new JSONObject();
                // Each ternary yields either Boolean true or null. Android's JSONObject.put
                // removes a key whose value is null, so these keys are present only when the flag
                // is true and are never sent as false.
                quittersCircle.put("acceptQuitterAge", user.isQuitterFlag() ? user.isQuitterFlag() : null);
                quittersCircle.put("acceptQuitterTerms", user.isQuitterFlag() ? user.isQuitterFlag() : null);
                if (!TextUtils.isEmpty(user.getGender())) {
                    quittersCircle.put("gender", user.getGender());
                }
                quittersCircle.put("acceptSupporterAge", user.isSupporterFlag() ? user.isSupporterFlag() : null);
                quittersCircle.put("acceptSupporterTerms", user.isSupporterFlag() ? user.isSupporterFlag() : null);
                quittersCircle.put("optIn", user.isOptInPreferences() ? user.isOptInPreferences() : null);
                quittersCircle.put("isParentalConsentGranted", isTeen ? isTeen : null);
                quittersCircle.put("isTeenSupporter", isTeen ? isTeen : null);

                JSONObject role = new JSONObject();

                role.put("quitter", user.isQuitterFlag() ? user.isQuitterFlag() : null);
                role.put("supporter", user.isSupporterFlag() ? user.isSupporterFlag() : null);

                // role is never null, so putOpt always adds it. When neither flag is set, role is
                // an empty object.
                quittersCircle.putOpt("role", role);

                payload.putOpt("quittersCircle", quittersCircle);
                // Put last, so a birth date that does not parse leaves the roles in.
                if (!TextUtils.isEmpty(user.getDateOfBirth())) {
                    payload.put("birthday", DateUtils.toIsoDate(user.getDateOfBirth()));
                }

            } catch (JSONException e) {
                // Any JSON or other failure while building the payload stops registration by
                // rethrowing. A ParseException from the date is only logged, so the payload goes
                // out without a birthday.
                throw new RuntimeException("Unexpected", e);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                throw new RuntimeException("Unexpected", e);
            }

            // The SignInHandler passed here handles both the success callback, which creates the
            // person record, and the error callback, which shows the failure dialog.
            Jump.a(payload, quitterToken, new SignInHandler());
        } else {
            // Janrain account already exists, only the person record still has to be created
            String janRainId = SharedPreferencesStore.getJanrainId(QCApplication.getInstance());
            JSONObject createPersonPayload = EventPayloadBuilder.getInstance().buildFullProfileEvent(janRainId);
            RegistrationTask task = new RegistrationTask(WebServiceURLs.CreatePerson.url, WebServiceURLs.CreatePerson.method, createPersonPayload);
            task.execute();
        }
    }

    /**
     * Posts the person-record request on a background thread and returns the quitter registration
     * code, or null when the response is empty or cannot be read. onPostExecute then hands the
     * result to onRegistered on the UI thread.
     */
    class RegistrationTask extends AsyncTask<String, Void, String> {

        final String url;
        final String method;
        final JSONObject payload;

        RegistrationTask(String url, String method, JSONObject payload) {
            this.url = url;
            this.method = method;
            this.payload = payload;
        }

        @Override
        protected String doInBackground(String... params) {
            return registerInBackground(params);
        }

        @Override
        protected void onPostExecute(String quitterCode) {
            onRegistered(quitterCode);
        }

        protected String registerInBackground(String... params) {
            WebServiceClient client = new WebServiceClient();
            try {
                // An empty or null response skips parsing and leads to a null result, which
                // onRegistered reports as a failed registration.
                String response = client.sendJson(url, method, payload);

                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    String location = jsonObject.getString("location");
                    // the person id is the fourth segment of the returned location
                    String id = location.split("/")[3];
                    String quitterCode = jsonObject.getString("QuitterRegCode");
                    // The person id and quitter code are saved on the current person before
                    // returning, so later payload builders can read them.
                    PersonManager.getInstance().getCurrentPerson().setPersonId(id);
                    PersonManager.getInstance().getCurrentPerson().setQuitterCode(quitterCode);
                    PersonManager.getInstance().savePerson(PersonManager.getInstance().getCurrentPerson());
                    return quitterCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * On null it shows a toast, dismisses the dialog and clears submitting so done can be
         * tapped again. registering stays true, so the retry only re-posts the person record. On
         * success, submitting stays set because the screen is about to be left.
         */
        protected void onRegistered(String quitterCode) {
            super.onPostExecute(quitterCode);

            if (quitterCode == null) {
                Toast.makeText(QCApplication.getInstance(), getActivity().getString(R.string.registration_failed_toast), Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                submitting = false;
            } else {
                // Cleared so that a later registration starts again from the account payload
                // instead of reusing the stored Janrain id.
                registering = false;

                JSONObject registerEvent = EventPayloadBuilder.getInstance().buildRegisterUserEvent(quitterCode);
                RESTUtil rest = new RESTUtil("EventWebService");
                rest.startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, registerEvent.toString(), QCApplication.getInstance());
                sendEventReports();

                // The gender analytics event fires only when the stored gender matches the male or
                // female string, ignoring case. Any other value sends neither event.
                if (getActivity().getString(R.string.gender_male).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.REGISTRATION_GENDER_MALE, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen(GAEvents.REGISTRATION_GENDER_MALE, screenName, "internal");
                } else if (getActivity().getString(R.string.gender_female).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.REGISTRATION_GENDER_FEMALE, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen(GAEvents.REGISTRATION_GENDER_FEMALE, screenName, "internal");
                }
                // submitRegistration stamps 4.2 on the person it registers just before this. Older
                // accounts skip the survey loader and complete at once.
                if (PersonManager.getInstance().getCurrentPerson().getUserRegisteredOnVersion() >= 4.2) {
                    // Reuses loader id 2 when it already exists as a SurveyNotificationLoader, and
                    // otherwise creates it with this fragment as callbacks. The selected index is
                    // 2 here and 1 in submitTermsCompletion. onLoadFinished treats a result of 2
                    // as registration done and 1 as profile update done.
                    Loader loader = LoaderManager.getInstance(getActivity()).getLoader(2);
                    Loader<Integer> mgr;
                    if (loader != null && loader instanceof SurveyNotificationLoader) {
                        mgr = (SurveyNotificationLoader) loader;
                    } else {
                        mgr = LoaderManager.getInstance(getActivity()).initLoader(2, null, TermsPrivacyFragment.this);
                    }
                    ((SurveyNotificationLoader) mgr).setSelectedIndex(2);

                } else {
                    onRegistrationComplete();
                    Toast.makeText(QCApplication.getInstance(), getActivity().getString(R.string.registration_completed_toast), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void callNumber(String url) {
        // ACTION_CALL places the call directly without showing the dialer, and it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        startActivity(intent);
    }

    private void sendEmail(String[] emailAdresses) {
        // The message/rfc822 type narrows the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, emailAdresses);
        startActivity(Intent.createChooser(intent, "Complete action using"));
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        loader.forceLoad();
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer resultCode) {
        // The switch unboxes resultCode, so the loader has to deliver a non-null Integer. Any
        // result other than 1 or 2 is ignored and leaves the progress dialog up.
        switch (resultCode) {
            case 1:
                finishWithSuccess();
                break;
            case 2:
                onRegistrationComplete();
                Toast.makeText(QCApplication.getInstance(), getActivity().getString(R.string.registration_completed_toast), Toast.LENGTH_LONG).show();
                break;
            default:
        }
    }

    @Override
    protected void onPfizerError(PfizerError pfizerError) {

    }

    @Override
    protected void onPfizerMessage(PfizerMessage pfizerMessage, Intent data) {
        switch (pfizerMessage) {
            // sendEventReports posts only for quitters. Because onRegistered also calls it, the
            // same day and week events can be posted from both places.
            case LoadingMessagesFinished:
                sendEventReports();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_termsprivacy;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Restores the terms scroll after a reload. It waits 300 ms after the page reports finished
     * before reading the content height, then clears the saved fraction so later tab-switch
     * reloads stay at the top.
     */
    private class TermsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (termsScroll > 0) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This reverses getScrollFraction. A height of 2000, a top of 0 and a
                        // fraction of 0.25 give 500 px.
                        float scrollPx = (termsView.getContentHeight() - termsView.getTop()) * termsScroll;
                        scrollPx += termsView.getTop();
                        int scroll = Math.round(scrollPx);
                        termsView.scrollTo(0, scroll);
                        termsScroll = 0f;
                    }
                }, 300);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (url.contains("mailto:")) {
                // Takes everything after the first colon in the URL as the address and turns each
                // "%40" into "@" before passing it to the mail chooser.
                String emailAddress = url.substring(url.indexOf(":") + 1);
                String[] single = new String[]{emailAddress.replaceAll("%40", "@")};
                sendEmail(single);
            } else if (url.contains("tel:")) {
                callNumber(url);
            } else if (url.contains("privacy_english.html")) {
                tabHost.setCurrentTab(1);
                result = false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            return result;
        }
    }

    /**
     * Works like TermsWebViewClient but has no special case for links between the pages. It
     * returns true for every link, so this WebView stays on the privacy asset.
     */
    private class PrivacyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (privacyScroll > 0) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float scrollPx = (privacyView.getContentHeight() - privacyView.getTop()) * privacyScroll;
                        scrollPx += privacyView.getTop();
                        int scroll = Math.round(scrollPx);
                        privacyView.scrollTo(0, scroll);
                        privacyScroll = 0f;
                    }
                }, 300);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("mailto:")) {
                String emailAddress = url.substring(url.indexOf(":") + 1);
                String[] single = new String[]{emailAddress.replaceAll("%40", "@")};
                sendEmail(single);
            } else if (url.contains("tel:")) {
                callNumber(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            return true;
        }
    }

    /**
     * Selected tabs get white text and unselected tabs get purple text, so the labels stay
     * readable on the tab_selector backgrounds.
     */
    private int tabTextColor(boolean isSelected) {
        int result;
        if (isSelected) {
            result = ContextCompat.getColor(getContext(), R.color.white);
        } else {
            result = ContextCompat.getColor(getContext(), R.color.qc_purple);
        }
        return result;
    }

    /**
     * Takes the application's last sync time as the birth instant and compares only calendar
     * years. For example, a stored time 15 years before the current year gives 15, and the age
     * text becomes the parental-consent text. Ages 13 to 17 inclusive get that text, and any other
     * age keeps the layout's text.
     */
    private void showParentalConsent() {
        long lastSyncDateOfBirth = QCApplication.getInstance().getLastSyncTime();

        Calendar dobCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        dobCalendar.setTimeInMillis(lastSyncDateOfBirth);
        int age = calendar.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);


        if ((age < 18) && (age >= 13)) {
            ageDeclarationText.setText(getActivity().getResources().getString(R.string.parental_consent_text));
        }
    }

    /**
     * Sends the back analytics event that matches the session id, 1002 or 1001, and sends none for
     * any other id. Either way it passes back to the activity.
     */
    private void trackBackAndExit() {
        if (QCApplication.getSessionId() == 1002) {
            GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.QUITTER_TERMS_AND_AGE_BACK_5_3, GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.QUITTER_TERMS_AND_AGE_BACK_5_3, screenName, "internal");
        } else if (QCApplication.getSessionId() == 1001) {
            GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.SUPPORTER_TERMS_AND_AGE_BACK_5_3, GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.SUPPORTER_TERMS_AND_AGE_BACK_5_3, screenName, "internal");
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
            case R.id.tv_done:
                if (QCApplication.getSessionId() == 1002) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.QUITTER_TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.QUITTER_TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6, screenName, "internal");
                } else if (QCApplication.getSessionId() == 1001) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.SUPPORTER_TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.SUPPORTER_TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6, screenName, "internal");
                }
                if (!submitting) {
                    // A new progress dialog is built here, before either submit path runs, because
                    // both paths configure and show this field.
                    progressDialog = new ProgressDialog(getActivity());
                    submitting = true;
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker(GAEvents.JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen(GAEvents.JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2, screenName, "internal");
                    try {
                        if (QCApplication.getInstance().isNetworkConnected()) {
                            if (getActivity() != null) {
                                // When the intent has no IS_FROM_REG_FLOW extra, the registration
                                // path is taken. Only an explicit false goes to terms completion
                                // for an existing person.
                                if (getActivity().getIntent().getBooleanExtra("IS_FROM_REG_FLOW", true)) {
                                    submitRegistration();
                                } else {
                                    submitTermsCompletion();
                                }
                            }
                        } else {
                            // With no network, the dialog is built but never shown, and submitting
                            // is cleared so the user can tap done again.
                            NetworkUtility.showNetworkErrorDialog(getActivity());
                            submitting = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        submitting = false;
                    }
                }
                return;
            case R.id.accept_terms_checkBox:
                if (QCApplication.getSessionId() == 1002) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.QUITTER_TERMS_CHECK_BUTTON_STEP_5_1, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.QUITTER_TERMS_CHECK_BUTTON_STEP_5_1, screenName, "internal");
                } else if (QCApplication.getSessionId() == 1001) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.SUPPORTER_TERMS_CHECK_BUTTON_STEP_5_1, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.SUPPORTER_TERMS_CHECK_BUTTON_STEP_5_1, screenName, "internal");
                }
                break;
            case R.id.age_declaration_checkBox:
                if (QCApplication.getSessionId() == 1002) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.QUITTER_AGE_CHECK_BUTTON_STEP_5_2, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.QUITTER_AGE_CHECK_BUTTON_STEP_5_2, screenName, "internal");
                } else if (QCApplication.getSessionId() == 1001) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.SUPPORTER_AGE_CHECK_BUTTON_STEP_5_2, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEventWithScreen(GAEvents.SUPPORTER_AGE_CHECK_BUTTON_STEP_5_2, screenName, "internal");
                }
                break;
            default:
                return;
        }
        updateDoneButton();
    }

    /**
     * Opens organisation selection with a clear-top intent, syncs pending data, marks the user as
     * registered and finishes this activity. AppUtils builds the intent from the activity, so it
     * needs getActivity() to be non-null.
     */
    private void navigateToOrgSelect() {
        startActivity(AppUtils.newClearTopIntent(getActivity(), SelectOrgCustomerActivity.class));
        AppUtils.syncPendingData((Context) getActivity());
        SharedPreferencesStore.setUserRegistered(getActivity(), true, true);
        getActivity().finish();
    }

    private void setupTabs() {
        tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundResource(R.drawable.tab_selector);
        tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundResource(R.drawable.tab_selector);

        tabHost.setCurrentTab(0);
        TextView termsTab = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
        TextView privacyTab = (TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
        termsTab.setAllCaps(false);
        termsTab.setTypeface(null, Typeface.BOLD);
        privacyTab.setAllCaps(false);
        privacyTab.setTypeface(null, Typeface.BOLD);

        updateTabColors(0);
    }

    /**
     * Records acceptance for an existing person and then waits for a loader before closing. Either
     * loader id 2 with index 1 or loader id 3 is started, and both lead to finishWithSuccess once
     * the load completes with the expected result.
     */
    private void submitTermsCompletion() {
        Person updatedPerson = PersonManager.getInstance().getCurrentPerson();
        // When only the date is changing for a person who is not a quitter, the quitter flag stays
        // false. In every other case the person becomes a quitter, and the local preferences
        // record that too.
        if (dateChangeOnly && !updatedPerson.isQuitterFlag()) {
            updatedPerson.setQuitterFlag(false);
        } else {
            updatedPerson.setQuitterFlag(true);
            userPrefs = new SharedPreferencesStore(getContext());
            userPrefs.setUserQuitter(true);
        }
        if (updatedPerson.isSupporterFlag()) {
            updatedPerson.setSupporterFlag(true);
        }
        updatedPerson.setRoleChangeTimestamp(System.currentTimeMillis());
        // Zeroing the survey launch date and the tip banner dismissal time resets both for the
        // newly confirmed role.
        SharedPreferencesStore.setSurveyLastLaunchDate(0L);
        SharedPreferencesStore.setTipBannerDismissedTime(getActivity(), 0L);
        // Depends on onClick having just created progressDialog. Calling this method any other way
        // would leave the field null or stale.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // The local update, the profile update and the role-change event are all sent before the
        // loader starts. Their outcomes do not decide whether the screen closes.
        PersonManager.getInstance().updatePerson(PersonManager.getInstance().getCurrentPerson());
        updateJanrainProfile();
        AppSyncManager.onFirstLaunch();
        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker(GAEvents.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen(GAEvents.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11, screenName, "internal");
        JSONObject siders = EventPayloadBuilder.getInstance().buildSupporterBecameQuitterEvent();
        RESTUtil restUtil = new RESTUtil("EventWebService");
        restUtil.startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, siders.toString(), QCApplication.getInstance());

        if (PersonManager.getInstance().getCurrentPerson().getUserRegisteredOnVersion() >= 4.2) {
            Loader loader = LoaderManager.getInstance(getActivity()).getLoader(2);
            Loader<Integer> surveyLoader;
            if (loader != null && loader instanceof SurveyNotificationLoader) {
                surveyLoader = (SurveyNotificationLoader) loader;
            } else {
                surveyLoader = LoaderManager.getInstance(getActivity()).initLoader(2, null, this);
            }
            ((SurveyNotificationLoader) surveyLoader).setSelectedIndex(1);
        } else {
            Loader loader = LoaderManager.getInstance(getActivity()).getLoader(3);
            Loader<Void> mgr;
            if (loader != null && loader instanceof NotificationRefreshLoader) {
                mgr = loader;
            } else {
                mgr = LoaderManager.getInstance(getActivity()).initLoader(3, null, profileLoaderCallbacks);
            }
            // forceLoad starts the work both on a reused loader and on one that initLoader has
            // just created.
            mgr.forceLoad();
        }
    }

    /**
     * Marks the user as registered and saves the email locally before any server call. A failed
     * registration therefore leaves those preferences set.
     */
    private void submitRegistration() {
        SharedPreferencesStore.setAppVersion(AppUtils.getAppVersion());
        SharedPreferencesStore.setAppVersionCode(AppUtils.getAppVersionCode());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        Person registeredPerson = PersonManager.getInstance().getCurrentPerson();
        // Session id 1002 makes the person a quitter only, and 1001 makes the person a supporter
        // only. Any other id leaves both role flags and the date of birth unchanged, though the
        // version stamp and the registerUser call below still happen.
        if (QCApplication.getSessionId() == 1002) {
            registeredPerson.setQuitterFlag(true);
            registeredPerson.setSupporterFlag(false);
            registeredPerson.setDateOfBirth(birthday);
            GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker(GAEvents.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_5, GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen(GAEvents.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_5, screenName, "internal");
            userPrefs = new SharedPreferencesStore(getActivity());
            userPrefs.setUserQuitter(true);
            SharedPreferencesStore.setUserRegistered(getActivity(), true, true);
            SharedPreferencesStore.setEmailAddress(registeredPerson.getEmail(), getActivity());
            SharedPreferencesStore.resetAgeChangeTerms();
        } else if (QCApplication.getSessionId() == 1001) {
            registeredPerson.setSupporterFlag(true);
            registeredPerson.setQuitterFlag(false);
            registeredPerson.setDateOfBirth(birthday);
            GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker(GAEvents.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11, GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen(GAEvents.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11, screenName, "internal");
            userPrefs = new SharedPreferencesStore(getActivity());
            userPrefs.setUserSupporter(true);
            SharedPreferencesStore.setUserRegistered(getActivity(), true, true);
            SharedPreferencesStore.setEmailAddress(registeredPerson.getEmail(), getActivity());
        }
        registeredPerson.setUserRegisteredOnVersion(4.2);
        registerUser(registeredPerson, QCApplication.getInstance().getToken());
    }

    /**
     * Runs TabAnimator's handling first, then recolours the titles, reloads the chosen page and
     * updates screenName, which later analytics events report as the current screen.
     */
    private class TabChangeListener extends TabAnimator {

        TabChangeListener(TabHost tabHost) {
            super(tabHost);
        }

        @Override
        public void onTabChanged(String tabId) {
            super.onTabChanged(tabId);
            // Any tag other than the terms tag counts as the privacy tab, index 1.
            int selectedTab = tabId.equals(termsTabTag) ? 0 : 1;
            updateTabColors(selectedTab);
            if (selectedTab == 0) {
                termsView.loadUrl(termsUrl);
                GAUtil.getInstance(getActivity().getApplicationContext()).trackScreenName("Terms and Conditions");
                screenName = "Terms and Conditions";
            } else {
                privacyView.loadUrl(privacyUrl);
                GAUtil.getInstance(getActivity().getApplicationContext()).trackScreenName("Privacy Notice");
                screenName = "Privacy Notice";
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current static value is the default, so a saved state without the key leaves the
            // value from newInstance in place.
            birthday = savedInstanceState.getString("birthday", birthday);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("birthday", birthday);
    }

    @Override
    public void onDestroy() {
        // Loaders 2 and 3 belong to the activity's LoaderManager rather than the fragment's, so
        // they are destroyed here explicitly, along with their references to this fragment's
        // callbacks.
        super.onDestroy();
        LoaderManager lm = LoaderManager.getInstance(getActivity());
        lm.destroyLoader(2);
        lm.destroyLoader(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes the activity, but the method returns true for every item, so
        // no other handler sees the selection.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Ticking both boxes shows the image button, or the text button when only the date is
     * changing. Unticking either box hides both controls, but allAccepted keeps its earlier value.
     */
    private void updateDoneButton() {
        if (acceptTermsBox.isChecked() && ageDeclarationBox.isChecked()) {
            allAccepted = true;
            if (!dateChangeOnly) {
                doneButton.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.GONE);
            } else {
                doneText.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
            }
        } else {
            doneText.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (tabHost.getCurrentTab() == 0) {
            termsScroll = getScrollFraction(termsView);
        } else {
            privacyScroll = getScrollFraction(privacyView);
        }
    }

    /**
     * Rebuilds the full profile with the role flags just set and passes it to a_2.a. Both
     * callbacks are empty, so neither success nor failure affects the flow. Unlike registerUser,
     * any exception here, including a bad date, is rethrown, and onClick's catch then clears
     * submitting.
     */
    private void updateJanrainProfile() {

        final com.janrain.android.a.f payload = Jump.o();
        try {
            boolean isTeen = false;
            Person user = PersonManager.getInstance().getCurrentPerson();
            payload.put("email", user.getEmail().toLowerCase());
            payload.put("displayName", user.getFirstName());
            payload.put("givenName", user.getFirstName());
            payload.put("familyName", user.getLastName());
            payload.put("password", user.getPassword());
            // A null date of birth sends no birthday and leaves isTeen false. An empty one falls
            // back to the static birthday, and any other value is used as it is.
            if (user.getDateOfBirth() != null) {
                if (user.getDateOfBirth().equals("")) {
                    payload.put("birthday", DateUtils.toIsoDate(birthday));
                    isTeen = DateUtils.isTeenAge(birthday);
                } else {
                    payload.put("birthday", DateUtils.toIsoDate(user.getDateOfBirth()));
                    isTeen = DateUtils.isTeenAge(user.getDateOfBirth());
                }
            }

            JSONObject quittersCircle = new JSONObject();
            quittersCircle.put("acceptQuitterAge", user.isQuitterFlag() ? user.isQuitterFlag() : null);
            quittersCircle.put("acceptQuitterTerms", user.isQuitterFlag() ? user.isQuitterFlag() : null);
            quittersCircle.put("acceptSupporterAge", user.isSupporterFlag() ? user.isSupporterFlag() : null);
            quittersCircle.put("acceptSupporterTerms", user.isSupporterFlag() ? user.isSupporterFlag() : null);
            quittersCircle.put("optIn", user.isOptInPreferences() ? user.isOptInPreferences() : null);
            if (!TextUtils.isEmpty(user.getGender())) {
                quittersCircle.put("gender", user.getGender());
            }

            quittersCircle.put("isParentalConsentGranted", isTeen ? isTeen : null);
            quittersCircle.put("isTeenSupporter", isTeen ? isTeen : null);

            JSONObject role = new JSONObject();
            role.put("quitter", user.isQuitterFlag() ? user.isQuitterFlag() : null);
            role.put("supporter", user.isSupporterFlag() ? user.isSupporterFlag() : null);

            quittersCircle.putOpt("role", role);

            payload.putOpt("quittersCircle", quittersCircle);
        } catch (Exception e) {
            throw new RuntimeException("Unexpected ", e);
        }
        com.janrain.android.a.a_2.a(payload, new com.janrain.android.a.a_2.a_3() {
            @Override
            public void a() {

            }

            @Override
            public void a(com.janrain.android.a.c excpetion) {

            }
        });
    }

    /**
     * Runs only for quitters. It builds one recipient array and posts four events with it: day
     * one, day two, week one and week two, each with the person's first name.
     */
    private void sendEventReports() {
        if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {

            JSONArray recipientArray = EventPayloadBuilder.getInstance().buildRecipientArray();
            String dayOneEventPayload = EventPayloadBuilder.getInstance().buildDayOneEvent(PersonManager.getInstance().getCurrentPerson().getFirstName(), recipientArray).toString();
            new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, dayOneEventPayload, QCApplication.getInstance());
            String dayTwoEventPayload = EventPayloadBuilder.getInstance().buildDayTwoEvent(PersonManager.getInstance().getCurrentPerson().getFirstName(), recipientArray).toString();
            new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, dayTwoEventPayload, QCApplication.getInstance());
            String weekOneEventPayload = EventPayloadBuilder.getInstance().buildWeekOneEvent(PersonManager.getInstance().getCurrentPerson().getFirstName(), recipientArray).toString();
            new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, weekOneEventPayload, QCApplication.getInstance());
            String weekTwoEventPayload = EventPayloadBuilder.getInstance().buildWeekTwoEvent(PersonManager.getInstance().getCurrentPerson().getFirstName(), recipientArray).toString();
            new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, weekTwoEventPayload, QCApplication.getInstance());
        }
    }

    /**
     * Dismisses the dialog and shows a toast. When the intent carries "t&c" = 1, it opens the
     * dashboard with a clear-top intent that asks it to launch the quit plan. Otherwise it resets
     * the age-change terms and returns RESULT_OK to the caller. Both branches then finish the
     * activity.
     */
    private void finishWithSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.profile_updated), Toast.LENGTH_LONG).show();
        if (getActivity().getIntent().getIntExtra("t&c", -1) == 1) {
            Intent intent = AppUtils.newClearTopIntent(getActivity(), DashboardActivity.class);
            intent.putExtra("t&c", 1);
            intent.putExtra("LAUNCH_QUITPLAN", true);
            startActivity(intent);
        } else {
            SharedPreferencesStore.resetAgeChangeTerms();
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
        getActivity().finish();
    }

    /**
     * Starts the profile photo upload whether or not navigation follows. Navigation needs both
     * allAccepted and an attached activity, so after a detach the dialog closes but the screen
     * stays.
     */
    private void onRegistrationComplete() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ProfileImageHelper.uploadProfilePhoto(QCApplication.getInstance());
        if (allAccepted && getActivity() != null)
            navigateToOrgSelect();
    }

    /**
     * Receives the outcome of the Jump.a call made in registerUser. The String callback parses the
     * returned user and starts the person-record task. The error callback shows a dialog and
     * allows a retry.
     */
    private class SignInHandler implements Jump.SignInResultHandler, Jump.c {

        @Override
        public void a() {

        }

        @Override
        public void a(String result) {
            try {
                JSONObject root = new JSONObject(result);
                JSONObject user = root.getJSONObject("capture_user");
                String id = user.getString("uuid");
                // This is set before the id is stored and the task starts. If creating the person
                // record then fails, the next done tap goes straight to the stored-id branch of
                // registerUser.
                registering = true;
                SharedPreferencesStore.setJanrainId(id, getActivity());
                JSONObject createPersonPayload = EventPayloadBuilder.getInstance().buildFullProfileEvent(id);
                RegistrationTask task = new RegistrationTask(WebServiceURLs.CreatePerson.url, WebServiceURLs.CreatePerson.method, createPersonPayload);
                task.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void a(Jump.SignInResultHandler.SignInError error) {
            // submitting is cleared even when the fragment is detached, so a recreated screen is
            // not blocked. The dialog is shown only when an activity is attached.
            submitting = false;
            if (getActivity() != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertDialogFragment fragment;
                // error code 380: the e-mail address is already registered
                if (error.b.b == 380) {
                    fragment = AlertDialogFragment.newInstanceWithTitle(getString(R.string.sorry), getString(R.string.email_exists), getString(R.string.ok));
                } else {
                    fragment = AlertDialogFragment.newInstanceWithTitle(null, getString(R.string.server_error_message), getString(R.string.ok));
                }
                fragment.show(getFragmentManager(), TAG);
            }
        }
    }
}
