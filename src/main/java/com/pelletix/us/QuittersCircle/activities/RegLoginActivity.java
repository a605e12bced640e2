/*
 * Logs a user in with email and password or through a Facebook sign-in, loads their profile, and
 * then opens the dashboard. Text input enables the sign-in button. attemptLogin checks the fields
 * and the same-device rule, then calls Jump.a with a PasswordSignInHandler; that handler starts
 * PasswordLoginTask. SocialSignInHandler either starts SocialLoginTask, restarts this screen with
 * a merge token, or opens profile creation. Both tasks fetch a registration code and then the
 * person record in the background, save the person as current, and start loader 2 or 3, whose
 * completion calls navigateToDashboard. The progress dialog and the email, password and mergeToken
 * fields are shared by the handlers and tasks.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.janrain.android.Jump;
import com.janrain.android.a.f;
import com.janrain.android.engage.session.JRProvider;
import com.pelletix.recall.RecallManager;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.VersionConflictDialog;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Utils.ContentSync;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.loaders.NotificationRefreshLoader;
import com.pelletix.us.QuittersCircle.loaders.SurveyNotificationLoader;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.util.OrganizationDialogs;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.activity.MessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader callback for loader id 2 (SurveyNotificationLoader) and as the click listener
 * for every tappable view set up in onCreate.
 */
public class RegLoginActivity extends MessageActivity implements LoaderManager.LoaderCallbacks<Integer>,
    OnClickListener {

  /**
   * Progress dialog shared by the password and social flows; showProgress replaces it with a new
   * instance, so dismissProgress acts on the most recently shown one.
   */
  private ProgressDialog progressDialog2 = null;
  /**
   * Set in onCreate and later read by the social flow and SocialLoginTask, which run only after
   * the screen has been created.
   */
  private SharedPreferencesStore preferences;

  /**
   * Ignores the id; it is only reached through initLoader(2, ...) in the two handleLoginResult
   * methods, so id 2 always yields a SurveyNotificationLoader.
   */
  @Override
  public Loader<Integer> onCreateLoader(int i, Bundle bundle) {
    Context context = this;
    SurveyNotificationLoader loader = new SurveyNotificationLoader(context);
    return loader;
  }

  /**
   * Callbacks for loader id 3, used when the person registered on a version below 4.2; its
   * completion also leads to navigateToDashboard.
   */
  private final LoaderManager.LoaderCallbacks<Void> loaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
    @Override
    public Loader<Void> onCreateLoader(int i, Bundle bundle) {
      Context context = getApplicationContext();
      NotificationRefreshLoader loader = new NotificationRefreshLoader(context);
      return loader;
    }

    @Override
    public void onLoaderReset(Loader<Void> cursorLoader) {
      cursorLoader.forceLoad();
    }

    @Override
    public void onLoadFinished(Loader<Void> cursorLoader, Void voidObj) {
      // Trigger the navigation after the notification refresh is completed
      navigateToDashboard();
    }
  };

  /**
   * Starts another load of the reset loader instead of dropping it.
   */
  @Override
  public void onLoaderReset(Loader<Integer> cursorLoader) {
    cursorLoader.forceLoad();
  }

  /**
   * The loaded Integer is not used; finishing the load is only the signal to leave this screen.
   */
  @Override
  public void onLoadFinished(Loader<Integer> cursorLoader, Integer integer) {

    navigateToDashboard();
  }

  /**
   * Copied from the password field on the main thread before PasswordLoginTask starts, so the
   * background thread reads a fixed value instead of the live EditText.
   */
  private String password = null;
  private EditText emailField = null;
  private EditText passwordField = null;
  private Button signInButton = null;
  /**
   * Registered on both fields, so any edit to either one re-evaluates the button state.
   */
  private final TextWatcher fieldWatcher = new TextWatcher() {

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // clear errors upon UI changes
      emailField.setError(null);
      passwordField.setError(null);
    }

    @Override public void afterTextChanged(Editable s) {
      if ((!emailField.getText().toString().isEmpty()) && (!passwordField.getText().toString().isEmpty())) {
        signInButton.setEnabled(true);
        signInButton.setClickable(true);
        signInButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                R.drawable.orange_button));
      } else {
        signInButton.setEnabled(false);
        signInButton.setClickable(false);
        signInButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_button_inactive));
      }
    }
  };
  /**
   * Comes from the "mergeToken" intent extra, which the social merge dialog sets when it restarts
   * this screen; it is passed on every password sign-in attempt and may be null.
   */
  private String mergeToken = null;
  /**
   * One instance is reused for every Facebook button tap.
   */
  private final SocialSignInHandler socialSignInHandler = new SocialSignInHandler();
  /**
   * Email stored in preferences, read at social sign-in to enforce the same-device rule.
   */
  private String existingEmail = null;
  /**
   * Email taken from the social profile; it is used in the merge dialog extras and saved to
   * preferences by SocialLoginTask.
   */
  private String email = "";
  /**
   * Holds the value AppUtils.getGender() returns at social sign-in; SocialLoginTask capitalizes it
   * when the fetched person has no gender.
   */
  private String deviceId = null;

  @Override
  protected String getLogTag() {
    return null;
  }

  /**
   * Destroys both loader ids this screen may have started (2 and 3), whichever one was used.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    LoaderManager.getInstance(this).destroyLoader(2);
    LoaderManager.getInstance(this).destroyLoader(3);
  }

  /**
   * Runs the recall check on every resume, not only the first, with a listener from
   * VersionConflictDialog.
   */
  @Override
  protected void onResume() {
    super.onResume();
    RecallManager.checkRecall(new VersionConflictDialog(this).getListener());
  }

  @Override
  protected void onPfizerMessage(PfizerMessage pfizerMessage, Intent intent) {

  }

  @Override
  protected void onPfizerError(PfizerError pfizerError) {

  }

  /**
   * Each tracked action sends two analytics events, one to the global tracker and one tagged with
   * the "Login Screen" screen name and an exit or internal label.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txv_forgotPassword:
        GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.FORGOT_PASSWORD, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.FORGOT_PASSWORD, "Login Screen", "exit");
        openForgotPasswordPage();
        break;

      case R.id.btn_signIn:

        GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.SIGN_IN_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.SIGN_IN_BUTTON, "Login Screen", "internal");

        attemptLogin();
        break;

      case R.id.reloginTakeOver:
        AppUtils.startActivityOfClass(RegLoginActivity.this, TakeOverActivity.class);
        break;

      case R.id.fb_button:
        GAUtil.getInstance(RegLoginActivity.this).sendGAEventToTracker(GAEvents.FB_REGISTER_STEP_1, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.FB_REGISTER_STEP_1, "Login Screen", "internal");

        // Checks the network before calling Jump.a, so offline taps show the network dialog and
        // never reach socialSignInHandler.
        if (NetworkUtility.isNetworkConnected(RegLoginActivity.this)) {
          Jump.a(RegLoginActivity.this, "facebook", socialSignInHandler, null);
        } else {
          NetworkUtility.showNetworkErrorDialog(RegLoginActivity.this);
        }
        break;
      default:
        break;
    }
  }

  // show a dismissable message popup
  private void showMessageDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(RegLoginActivity.this);
    builder.setMessage(message);
    builder.setNeutralButton(getResources().getString(R.string.alert_dismiss),
        null);
    builder.show();
  }

  /**
   * Binds the views and listeners, reads the mergeToken and email extras, and creates the
   * preferences store that the social handler and SocialLoginTask later use.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reg_login);

    Toolbar toolbar_p = (Toolbar) findViewById(R.id.logintoolbar);
    toolbar_p.setNavigationIcon(R.drawable.ic_arrow_back_white);
    toolbar_p.setNavigationOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    progressDialog2 = new ProgressDialog(this);


    emailField = (EditText) findViewById(R.id.etv_login_email);
    emailField.addTextChangedListener(fieldWatcher);
    emailField.requestFocus();

    passwordField = (EditText) findViewById(R.id.etv_login_password);
    passwordField.addTextChangedListener(fieldWatcher);
    passwordField.setTypeface(Typeface.DEFAULT);

    signInButton = (Button) findViewById(R.id.btn_signIn);
    signInButton.setOnClickListener(this);
    findViewById(R.id.reloginTakeOver).setOnClickListener(this);

    Button socialFbSignIn = (Button) findViewById(R.id.fb_button);
    if (socialFbSignIn != null) {
      socialFbSignIn.setOnClickListener(this);
    }

    TextView forgotPassword = ((TextView) findViewById(R.id.txv_forgotPassword));
    // Wraps the string resource in u tags so the link text appears underlined.
    forgotPassword.setText(Html.fromHtml("<u>" + getString(R.string.txv_forgotPassword) + "</u>"));
    forgotPassword.setOnClickListener(this);
    mergeToken = getIntent().getStringExtra("mergeToken");

    // This local shadows the email field; a non-empty extra fills the email box and makes it
    // non-focusable so the merge flow keeps the same address.
    String email = getIntent().getStringExtra("email");
    if (null != email && !email.equals("")) {
      emailField.setText(email);
      emailField.setFocusable(false);
    }
    GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Login Screen");
    preferences = new SharedPreferencesStore(RegLoginActivity.this);
  }

  /**
   * validateCredentials passes the email field's own text as target, so the empty check and the
   * pattern check look at the same string; any failure sets the error on the email field.
   */
  private boolean validateEmail(CharSequence target) {
    if (emailField.getText().toString().isEmpty() || (!Patterns.EMAIL_ADDRESS.matcher(target).matches())) {
      emailField.setError(getString(R.string.email_notvalid_msg));
      return false;
    }
    return true;
  }

  private boolean validatePassword() {

    if (passwordField.getText().toString().isEmpty()) {
      passwordField.setError(getString(R.string.error_password_login));
      return false;
    }
    return true;
  }

  /**
   * Uses short-circuit evaluation, so when the email is invalid the password is not checked and
   * only the email error appears.
   */
  private boolean validateCredentials() {
    return validateEmail(emailField.getText().toString()) && validatePassword();
  }

  /**
   * Runs only when both fields pass validation, then applies the same-device rule, then checks the
   * network, and only then calls Jump.a.
   */
  private void attemptLogin() {
    if (validateCredentials()) {
      hideKeyboard();
      boolean isLoginEmailSameAsExistingEmail = true;
      // If the device has a quitter of any other account than the one being logged into,
      // inform the user that they can only log into an account from the device where the account was created

      String email = SharedPreferencesStore.getEmailAddress(RegLoginActivity.this);
      Person quitter = PersonManager.getInstance().getCurrentPerson();
      if (quitter != null) {
        // If existing quitter email does not match with the login email
        if (!emailField.getText().toString().equalsIgnoreCase(quitter.getEmail())) {
          isLoginEmailSameAsExistingEmail = false;
        }
      } else {
        // With no current person and no stored email, the flag stays true, so a fresh device
        // accepts any account.
        if (email != null && !email.equals("")) {
          // If no quitter on device but there is an e-mail address stored locally
          if (!emailField.getText().toString().equalsIgnoreCase(email)) {
            isLoginEmailSameAsExistingEmail = false;
          }
        }
      }
      // If login email does not match with the existing email on device
      if (!isLoginEmailSameAsExistingEmail) {
        DialogUtils.showAlert(RegLoginActivity.this, getString(R.string.quitters_circle),
                getResources().getString(R.string.login_error_same_device_msgbody));
        return;
      }

      // The dialog is made non-cancelable so the user cannot act on the screen while the sign-in
      // and the later profile fetch are running.
      if (QCApplication.getInstance().isNetworkConnected()) {
        progressDialog2.setCancelable(false); //not cancelable by any event
        progressDialog2.setMessage(getString(R.string.please_wait));
        progressDialog2.show(); //this line shows progress bar
        // An exception thrown synchronously by Jump.a hides the progress dialog and shows the
        // server error dialog instead of leaving the screen blocked.
        try {
          Jump.a(emailField.getText().toString(), passwordField.getText().toString(),
                  new PasswordSignInHandler(), mergeToken);
        } catch (Exception e) {
          if(progressDialog2 != null && progressDialog2.isShowing()){
            progressDialog2.dismiss();
          }
          NetworkUtility.showServerErrorDialog(RegLoginActivity.this);
          e.printStackTrace();
        }
      } else {
        NetworkUtility.showNetworkErrorDialog(RegLoginActivity.this);
      }
    }
  }

  /**
   * Handler passed to Jump.a by attemptLogin; it also implements Jump.c, whose a(String) does
   * nothing here.
   */
  private class PasswordSignInHandler implements Jump.SignInResultHandler, Jump.c {
    /**
     * Reads the uuid from Jump.o(), clears every stored person, saves the typed password and
     * starts PasswordLoginTask for that uuid; if uuid cannot be read, userId stays the empty
     * string and is still used in the URLs.
     */
    @Override
    public void a() {
      String userId = "";
      try {
        userId = Jump.o().getString("uuid");
      } catch (JSONException ignored) {
      }
      PersonTable personTable = new PersonTable(RegLoginActivity.this);
      // Clearing the stored persons first means the fetched profile becomes the only person saved
      // on the device.
      personTable.deleteAllPersons();
      password = passwordField.getText().toString();
      new PasswordLoginTask(WebServiceURLs.GetPerson.url,
          WebServiceURLs.GetPerson.method, userId).execute(new String[0]);
    }

    @Override public void a(String s) {
    }

    /**
     * Hides the progress dialog first; both branches of the signInError.b.g() test then build the
     * same alert with the same title, message and no-op OK button.
     */
    @Override
    public void a(Jump.SignInResultHandler.SignInError signInError) {
      if (progressDialog2 != null && progressDialog2.isShowing()) {
        progressDialog2.dismiss();
      }
      AlertDialog.Builder builder;
      if (signInError.b.g()) {
        builder = new AlertDialog.Builder(RegLoginActivity.this)
                .setTitle(getString(R.string.login_error_same_device_msgtitle))
                .setMessage(getResources()
                        .getString(R.string.password_validation_msg_login));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
      } else {

        builder = new AlertDialog.Builder(RegLoginActivity.this)
                .setTitle(getString(R.string.login_error_same_device_msgtitle))
                .setMessage(getResources()
                        .getString(R.string.password_validation_msg_login));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {

          }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
      }
    }
  }


  /**
   * Raw AsyncTask: doInBackground fetches and saves the person off the main thread, and
   * onPostExecute hands the result to handleLoginResult on the main thread.
   */
  private class PasswordLoginTask extends AsyncTask {

    private String userId;
    private String baseUrl;
    private String suffixUrl;
    private String registrationCode = "";
    /**
     * baseUrl and suffixUrl receive the GetPerson URL and method; the user id is appended to
     * baseUrl only after the registration code request succeeds.
     */
    PasswordLoginTask(String baseUrl, String suffixUrl, String userId) {
      this.baseUrl = baseUrl;
      this.suffixUrl = suffixUrl;
      this.userId = userId;

      }

    @Override
    protected Person doInBackground(Object[] params) {
      return loadQuitter((String[]) params);
    }

    /**
     * Makes two requests in order: the registration code, then the person record, which is parsed
     * together with that code. Returns null when a response is empty, the status is not "200", or
     * a JSON error occurs, and handleLoginResult then shows the server error.
     */
    protected Person loadQuitter(String[] param) {
      Person quitter = null;
      try {
          WebServiceClient webServiceClient = new WebServiceClient();
          // For userId "u1" this requests the GetQuitterRegCode URL followed by "u1/quittercode",
          // with no payload.
          String postResponse = webServiceClient.sendJson(WebServiceURLs.GetQuitterRegCode.url
                          + userId + "/quittercode",
                  WebServiceURLs.GetQuitterRegCode.method, null);
          if(!TextUtils.isEmpty(postResponse)) {
            JSONObject response = new JSONObject(postResponse);
            // The status is read as a string and compared to "200" ignoring case, so a response
            // with status "404" yields a null quitter.
            String status = response.getString("status");
            if (status.equalsIgnoreCase("200")) {
              // The "body" value is itself a JSON text, so it is parsed a second time before
              // registrationCode is read.
              JSONObject body = new JSONObject(response.getString("body"));
              registrationCode = body.getString("registrationCode");
              // Mutates the task's baseUrl, which is safe only because an AsyncTask instance is
              // executed once.
              baseUrl = baseUrl + userId;
              postResponse = webServiceClient.sendJson(baseUrl, suffixUrl, null);

              if (!TextUtils.isEmpty(postResponse)) {
                JSONObject jsonObject = new JSONObject(postResponse);
                String body1 = jsonObject.getString("body");
                quitter = ContentSync.getInstance().parseUserProfile(body1, registrationCode);
              }

              // The person gets the password saved earlier, becomes the current person and is
              // saved before onPostExecute runs, so handleLoginResult can read it from
              // PersonManager.
              if (quitter != null) {
                quitter.setPassword(password);
                PersonManager.getInstance().setCurrentPerson(quitter);
                PersonManager.getInstance().getCurrentPerson().setQuitterCode(quitter.getQuitterCode());
                PersonManager.getInstance().savePerson(PersonManager.getInstance().getCurrentPerson());

                if((!new SharedPreferencesStore(RegLoginActivity.this).isAppUpgraded() && AppUtils.isAppVersionChanged()) ||
                        AppUtils.isAppVersionChanged()){
                  AppUtils.submitEvent(quitter);
                }
                // Event sync starts only for persons whose quitter flag is set.
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                  RESTUtil.startEventSync(getApplicationContext());
                }
              }
            }
          }
      } catch (JSONException ignored) {
      }
      return quitter;
    }

    @Override
    protected void onPostExecute(Object quitter) {
      super.onPostExecute(quitter);
      handleLoginResult((Person) quitter);
    }

    /**
     * On success, the progress dialog stays up; navigateToDashboard hides it when the chosen
     * loader finishes. On a null result, it hides the dialog and shows the server error dialog.
     */
    protected void handleLoginResult(Person quitter) {
      Loader loader;
      if (quitter != null) {
        RESTUtil restUtil = new RESTUtil(
                "EventWebService");

        restUtil.startPost(WebServiceURLs.CreateEvent.url,
                WebServiceURLs.CreateEvent.method,
                EventPayloadBuilder.buildLoginEvent(quitter.getJanrainId())
                        .toString(), RegLoginActivity.this);

        // set login already done preference, if user has logged-in once
        SharedPreferencesStore.setUserRegistered(RegLoginActivity.this, true, false);

        SharedPreferencesStore.setEmailAddress(quitter.getEmail(),
            RegLoginActivity.this);
        SharedPreferencesStore.setJanrainId(quitter.getJanrainId(), RegLoginActivity.this);
        SharedPreferencesStore.setEmailAddress(quitter.getEmail(), RegLoginActivity.this);
        // Only the password flow calls AppSyncManager.onLogin; SocialLoginTask marks a social
        // sign-in in preferences instead.
        AppSyncManager.onLogin();
        AppUtils.syncPendingData(QCApplication.getInstance());
        // Chooses the loader by registration version: 4.2 or above uses id 2
        // (SurveyNotificationLoader with this activity's callbacks), and 4.1 uses id 3
        // (NotificationRefreshLoader with loaderCallbacks); an existing loader of the right type
        // is reused instead of initialized again.
        if (PersonManager.getInstance().getCurrentPerson().getUserRegisteredOnVersion() >= 4.2) {
          loader = LoaderManager.getInstance(RegLoginActivity.this).getLoader(2);
          if (null != loader && loader instanceof SurveyNotificationLoader) {
          } else {
            loader = LoaderManager.getInstance(RegLoginActivity.this).initLoader(2, null, RegLoginActivity.this);
          }
        } else {
          loader = LoaderManager.getInstance(RegLoginActivity.this).getLoader(3);
          if (null != loader && loader instanceof NotificationRefreshLoader) {
          } else {
            loader = LoaderManager.getInstance(RegLoginActivity.this).initLoader(3, null, loaderCallbacks);
          }
        }

        // forceLoad starts the chosen loader even when it was reused, so its completion always
        // triggers navigation.
        loader.forceLoad();

        // The organization is loaded only when the person has a non-empty organization id.
        if (!TextUtils.isEmpty(PersonManager.getInstance().getCurrentPerson().getOrganizationId())) {
          OrganizationDialogs.loadOrganization(RegLoginActivity.this, PersonManager.getInstance().getCurrentPerson().getOrganizationId(), null);
        }
      } else {
        if(progressDialog2!=null&&progressDialog2.isShowing()){
          progressDialog2.dismiss();
        }
        NetworkUtility.showServerErrorDialog(RegLoginActivity.this);
      }
    }
  }


  /**
   * Opens the forgot-password URL from resources through a chooser; if no app can handle it, a
   * short toast is shown instead.
   */
  private void openForgotPasswordPage() {
    try {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setData(Uri.parse(getString(R.string.forgot_password)));
      startActivity(Intent.createChooser(browserIntent, ""));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(RegLoginActivity.this, getString(R.string.no_app_available), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Null- and visibility-checked so it can be called from any path, including ones where no dialog
   * is showing.
   */
  private void dismissProgress() {
    if (progressDialog2!=null&&progressDialog2.isShowing()) {
      progressDialog2.dismiss();
    }
  }

  // hide the soft keyboard
  private void hideKeyboard() {

    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  // open DashboardActivity with flags to launch the quit plan and fetch the quitter
  private void navigateToDashboard() {

    dismissProgress();
    Intent logInIntent = AppUtils.newClearTopIntent(
            RegLoginActivity.this, DashboardActivity.class);
    logInIntent.putExtra("LAUNCH_QUITPLAN", true);
    logInIntent.putExtra("FETCH_QUITTER", true);
    startActivity(logInIntent);
    // Finishing removes the login screen from the back stack once the dashboard is started.
    finish();
  }

  // Social Login Handler, after fetching profile data from facebook
  private class SocialSignInHandler implements Jump.SignInResultHandler {
    /**
     * Shows progress, then on a connected network reads the email and uuid from Jump.o(), clears
     * every stored person and starts SocialLoginTask for that uuid; offline it hides progress and
     * shows the network dialog.
     */
    @Override
    public void a() {
      showProgress();
      if (NetworkUtility.isNetworkConnected(RegLoginActivity.this)) {
        f authInfo = Jump.o();
        email = authInfo.optString("email");
        String userId = authInfo.optString("uuid");

        // Stored in a field because SocialLoginTask reads it later on its background thread.
        deviceId = AppUtils.getGender();
        // Refreshed on every social sign-in so the error handler compares against the current
        // stored value.
        existingEmail = SharedPreferencesStore.getEmailAddress(RegLoginActivity.this);
        try {
          PersonTable personTable = new PersonTable(RegLoginActivity.this);
          personTable.deleteAllPersons();
          new SocialLoginTask(WebServiceURLs.GetPerson.url,
              WebServiceURLs.GetPerson.method, userId).execute(new String[0]);
        } catch (final Exception e) {
          e.printStackTrace();
        }
      } else {
        dismissProgress();
        NetworkUtility.showNetworkErrorDialog(RegLoginActivity.this);
      }
    }

    /**
     * Only a CAPTURE_API_ERROR is handled further: when signInError.b.b() holds, a merge dialog is
     * shown; when signInError.b.f() holds, profile creation or the same-device message follows;
     * every other error just hides progress.
     */
    @Override
    public void a(Jump.SignInResultHandler.SignInError signInError) {
      if(signInError.a.equals(Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR) && signInError.b.b()){
        showProgress();
        // The token and the name from JRProvider.b are kept for the merge dialog; the token is
        // final so the click listener can capture it.
        String token = signInError.b.c();
        String capturedUser = JRProvider.b(signInError.b.e());

        // facebook login
        String payloadJump = com.janrain.android.utils.f.a().a("payloadJump");
        // Reads the email from rpx_result.auth_info.profile in the stored payload; if parsing
        // fails, email keeps its earlier value.
        if(payloadJump != null){
          try {
            JSONObject jumpJson = new JSONObject(payloadJump).getJSONObject("rpx_result")
                    .getJSONObject("auth_info").getJSONObject("profile");
            email = jumpJson.optString("email");
          } catch (JSONException e) {
            e.printStackTrace();
            dismissProgress();
          }
        }
        // Progress is hidden before the dialog because the user has to choose merge or cancel.
        dismissProgress();
        final String finalToken = token;
        AlertDialog dialog = new AlertDialog.Builder(RegLoginActivity.this)
                .setTitle(getResources()
                        .getString(R.string.jr_merge_flow_default_dialog_title))
                .setCancelable(false)
                .setMessage(
                        getResources()
                                .getString(
                                        R.string.jr_merge_flow_default_dialog_message,
                                        capturedUser))
                .setPositiveButton(
                        getResources()
                                .getString(
                                        R.string.jr_merge_flow_default_merge_button),
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(
                                  DialogInterface dialog,
                                  int which) {
                            // Merging reopens this screen with the token and email, so the next
                            // password sign-in passes the token to Jump.a through mergeToken, and
                            // the email box is prefilled and locked.
                            preferences.setUserFromSocialSignedIn(false);
                            Intent regLogin = new Intent(RegLoginActivity.this,
                                    RegLoginActivity.class);
                            regLogin.putExtra("mergeToken", finalToken);
                            regLogin.putExtra("email", email);
                            regLogin.putExtra("welcome", true);
                            startActivity(regLogin);
                          }
                        }).setNegativeButton(android.R.string.cancel,
                        null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      }else if(signInError.a.equals(Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR) && signInError.b.f()){
        showProgress();

        JSONObject preregistrationRecord = signInError.b.h();

        // With an empty stored email, any social account may register; otherwise the
        // pre-registration email must match it ignoring case, or the same-device message is shown.
        existingEmail = SharedPreferencesStore.getEmailAddress(RegLoginActivity.this);

        if (existingEmail.isEmpty() || existingEmail.equals("")) {
          dismissProgress();
          preferences.setUserFromSocialSignedIn(true);
          Intent intent = new Intent(RegLoginActivity.this, CreateUserProfileActivity.class);
          intent.putExtra("preregistrationRecord", preregistrationRecord != null ? preregistrationRecord.toString() : null);
          intent.putExtra("socialRegistrationToken", signInError.b.d());
          intent.putExtra("fromFacebook","Facebook");
          startActivity(intent);
        } else if (preregistrationRecord != null && !preregistrationRecord.optString("email").equalsIgnoreCase(existingEmail)) {
          dismissProgress();
          showMessageDialog(getResources().getString(R.string.login_error_same_device_msgbody));
        } else {
          dismissProgress();
          preferences.setUserFromSocialSignedIn(true);
          Intent intent = new Intent(RegLoginActivity.this, CreateUserProfileActivity.class);
          intent.putExtra("preregistrationRecord", preregistrationRecord != null ? preregistrationRecord.toString() : null);
          intent.putExtra("socialRegistrationToken", signInError.b.d());
          intent.putExtra("fromFacebook","Facebook");
          startActivity(intent);
        }
      } else {
        // Other failure reasons only hide progress, with no message shown.
        dismissProgress();
      }

    }
  }

  /**
   * Each call creates a fresh dialog and assigns it to progressDialog2, replacing the reference
   * dismissProgress will close.
   */
  private void showProgress() {
    progressDialog2 = new ProgressDialog(this);
    progressDialog2.setCancelable(false); //not cancelable by any event
    progressDialog2.setMessage(getString(R.string.please_wait));
    progressDialog2.show();
  }


  /**
   * Mirrors PasswordLoginTask with three differences. It fills a missing gender. A JSON error
   * shows a dialog. A null result shows a toast instead of the service error dialog.
   */
  private class SocialLoginTask extends AsyncTask {

    private String userId;
    private String baseUrl;
    private String suffixUrl;
    private String registrationCode = "";
    SocialLoginTask(String baseUrl, String suffixUrl, String userId) {
      this.baseUrl = baseUrl;
      this.suffixUrl = suffixUrl;
      this.userId = userId;

      }

    /**
     * The String array cast works because the handler executes the task with an empty String
     * array.
     */
    @Override
    protected Person doInBackground(Object[] params) {
      return loadQuitter((String[]) params);
    }

    /**
     * Follows the same two-request order and null rules as PasswordLoginTask.loadQuitter, but
     * never sets a password on the person.
     */
    protected Person loadQuitter(String[] param) {
      Person quitter = null;
      try {
          WebServiceClient webServiceClient = new WebServiceClient();
          String postResponse = webServiceClient.sendJson(WebServiceURLs.GetQuitterRegCode.url
                          + userId + "/quittercode",
                  WebServiceURLs.GetQuitterRegCode.method, null);
          if(!TextUtils.isEmpty(postResponse)) {
            JSONObject response = new JSONObject(postResponse);
            String status = response.getString("status");
            if (status.equalsIgnoreCase("200")) {
              JSONObject body = new JSONObject(response.getString("body"));
              registrationCode = body.getString("registrationCode");
              baseUrl = baseUrl + userId;
              postResponse = webServiceClient.sendJson(baseUrl, suffixUrl, null);

              if (!TextUtils.isEmpty(postResponse)) {
                JSONObject jsonObject = new JSONObject(postResponse);
                String body1 = jsonObject.getString("body");
                quitter = ContentSync.getInstance().parseUserProfile(body1, registrationCode);
              }

              if (quitter != null) {

                // Default gender (from the social profile) if none is set
                if(TextUtils.isEmpty(quitter.getGender())){
                  quitter.setGender(AppUtils.capitalize(deviceId));
                }
                PersonManager.getInstance().setCurrentPerson(quitter);
                PersonManager.getInstance().getCurrentPerson().setQuitterCode(quitter.getQuitterCode());
                PersonManager.getInstance().savePerson(PersonManager.getInstance().getCurrentPerson());

                // Matches the password task's check, but reads upgrade state from the preferences
                // field instead of a new store.
                if((!preferences.isAppUpgraded() && AppUtils.isAppVersionChanged()) ||
                        AppUtils.isAppVersionChanged()){
                  AppUtils.submitEvent(quitter);
                };
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                  RESTUtil.startEventSync(getApplicationContext());
                }
              }
            }
          }
      } catch (JSONException e) {
        // dialogs can only be shown from the UI thread
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showMessageDialog(getResources().getString(R.string.exception_login));
          }
        });
      }
      // After a JSON error the quitter is still null here, so handleLoginResult also shows its
      // toast after the dialog.
      return quitter;
    }

    @Override
    protected void onPostExecute(Object quitter) {
      super.onPostExecute(quitter);
      handleLoginResult((Person) quitter);
    }

    /**
     * Unlike the password task, it hides the progress dialog at the end on both paths, so the
     * loader's later navigateToDashboard finds nothing to dismiss.
     */
    protected void handleLoginResult(Person quitter) {
      Loader loader;
      if (quitter != null) {
        RESTUtil restUtil = new RESTUtil(
                "EventWebService");

        restUtil.startPost(WebServiceURLs.CreateEvent.url,
                WebServiceURLs.CreateEvent.method,
                EventPayloadBuilder.buildLoginEvent(quitter.getJanrainId())
                        .toString(), RegLoginActivity.this);

        // set login already done preference, if user has logged-in once
        SharedPreferencesStore.setUserRegistered(RegLoginActivity.this, true, false);
        SharedPreferencesStore.setEmailAddress(quitter.getEmail(),
            RegLoginActivity.this);
        SharedPreferencesStore.setJanrainId(quitter.getJanrainId(), RegLoginActivity.this);
        // Overwrites the email stored two lines above with the address taken from the social
        // profile, which may differ from the person record's email.
        SharedPreferencesStore.setEmailAddress(email, RegLoginActivity.this);
        // Marks the device as signed in through a social account; the merge flow sets this back to
        // false before reopening this screen.
        preferences.setUserFromSocialSignedIn(true);
        AppUtils.syncPendingData(QCApplication.getInstance());
        if (PersonManager.getInstance().getCurrentPerson().getUserRegisteredOnVersion() >= 4.2) {
          loader = LoaderManager.getInstance(RegLoginActivity.this).getLoader(2);
          if (null != loader && loader instanceof SurveyNotificationLoader) {
          } else {
            loader = LoaderManager.getInstance(RegLoginActivity.this).initLoader(2, null, RegLoginActivity.this);
          }
        } else {
          loader = LoaderManager.getInstance(RegLoginActivity.this).getLoader(3);
          if (null != loader && loader instanceof NotificationRefreshLoader) {
          } else {
            loader = LoaderManager.getInstance(RegLoginActivity.this).initLoader(3, null, loaderCallbacks);
          }
        }
        loader.forceLoad();
        if (!TextUtils.isEmpty(PersonManager.getInstance().getCurrentPerson().getOrganizationId())) {
          OrganizationDialogs.loadOrganization(RegLoginActivity.this, PersonManager.getInstance().getCurrentPerson().getOrganizationId(), null);
        }
      } else {
        Toast.makeText(getApplicationContext(),
                R.string.password_validation_msg_login, Toast.LENGTH_SHORT).show();
      }
      dismissProgress();
    }
  }
}
