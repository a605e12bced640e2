/*
 * Profile step of registration that collects first and last name and, when the intent's
 * fromFacebook extra equals "Facebook", an email prefilled from a social pre-registration record.
 * A shared text watcher enables the next button only while the required fields are non-blank. In
 * the social flow onCreate also prefills the fields and starts a background task that fetches the
 * profile photo named in a stored payload. Pressing next validates the input, copies the names
 * onto the current person, and then either opens role selection directly or, in the social flow,
 * starts a remote email lookup whose result comes back through the message callback to
 * onEmailChecked. Both the end of the photo download and a successful email check replace the
 * current person with a new one built from the fields.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.janrain.android.utils.f;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity where the user enters profile details such as name and, for Facebook registration, email.
 */
public class CreateUserProfileActivity extends BaseActivity implements View.OnClickListener {


    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private Button nextButton;
    private BetterCircleImageView profileImage;
    /**
     * Parsed social pre-registration record; it stays null unless the preregistrationRecord extra
     * was present.
     */
    private JSONObject preRegistrationJson = null;
    /**
     * Raw payload JSON read in onCreate for the social flow; the photo task reads its
     * rpx_result.photo field.
     */
    private String payload = null;
    private TextView uploadPhotoLabel;
    /**
     * Refreshed from PersonManager in onCreate, onResume and openTakeOver; in the non-social flow,
     * next opens role selection only when this is non-null.
     */
    private Person currentUser;
    private PhotoDownloadTask photoDownloadTask;
    /**
     * Static, so the token read by the most recently set-up instance is shared by every instance
     * and is handed to the application when moving on to role selection.
     */
    private static String socialToken;
    /**
     * Attached to the first name, last name and email fields; it recomputes the next button state
     * after every edit to any of them.
     */
    private final TextWatcher fieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The social flow needs all three fields non-blank after trimming; e.g. first "Ann",
            // last "Lee" and email "   " leave the button disabled.
            if (getIntent().getStringExtra("fromFacebook") != null &&
                            getIntent().getStringExtra("fromFacebook").equals("Facebook")) {
                if (!firstNameField.getText().toString().trim().isEmpty()
                        && !lastNameField.getText().toString().trim().isEmpty()
                            && !emailField.getText().toString().trim().isEmpty()) {
                    nextButton.setEnabled(true);
                    nextButton.setClickable(true);
                    nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.orange_button));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setClickable(false);
                    nextButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_button_inactive));
                }
            } else {
                if (!firstNameField.getText().toString().trim().isEmpty() &&
                                !lastNameField.getText().toString().trim().isEmpty()) {
                    nextButton.setEnabled(true);
                    nextButton.setClickable(true);
                    nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.orange_button));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setClickable(false);
                    nextButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_button_inactive));
                }
            }
        }
    };

    @Override
    protected void onPfizerMessage(PfizerMessage msg, Intent data) {
        // Only the email-check message is handled; its Result extra decides whether registration
        // continues.
        switch (msg) {
            case CheckEmail:
                String result = data.getStringExtra("Result");
                onEmailChecked(result);
                break;
        }
    }

    @Override
    protected void onPfizerError(PfizerError error) {

    }

    @Override
    public void onPfizerMessage(PfizerMessage msg) {

    }

    /**
     * Method gets called once the check email is complete.
     *
     * @param result
     */
    private void onEmailChecked(final String result) {
        // The comparison ignores case, so "success" also passes; a null or any other result marks
        // the email as already in use.
        if (result != null && result.equalsIgnoreCase("Success")) {
            // Rebuilds the current person from the fields, then hands the social token to the
            // application before role selection starts.
            showNotifications();
            Intent intent = new Intent(CreateUserProfileActivity.this, ChooseUserActivity.class);
            QCApplication.getInstance().setToken(socialToken);
            startActivity(intent);
        } else {
            emailField.setError(getString(R.string.email_exist_message));
        }
    }

    /**
     * Raw AsyncTask: execute passes a Void array that doInBackground casts back, and the download
     * runs off the main thread while a non-cancelable progress dialog blocks the screen.
     */
    class PhotoDownloadTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Object[] params) {
            final Void[] voids = (Void[]) params;
            return downloadPhoto(voids);
        }

        /**
         * Returns null in every case; a missing payload, a missing or empty photo field, or
         * malformed JSON just skips the download, and parse errors are printed rather than
         * rethrown.
         */
        protected String downloadPhoto(Void... params) {
            JSONObject mainJSONObject;
            String imgUrl = "";
            if (payload != null) {
                try {
                    mainJSONObject = new JSONObject(payload).getJSONObject("rpx_result");
                    imgUrl = mainJSONObject.optString("photo");

                    if (imgUrl != null && !imgUrl.equals("")) {
                        // Saved under the name profile_full; the returned value is not used, and
                        // success is later judged by ProfileImageHelper.hasProfilePhoto.
                        downloadImage(imgUrl, "profile_full");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CreateUserProfileActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the main thread after the background step: it dismisses the dialog, shows the
         * photo if one is now stored, and rebuilds the current person from the prefilled fields.
         */
        protected void onDownloadFinished(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (ProfileImageHelper.hasProfilePhoto(CreateUserProfileActivity.this)) {
                ProfileImageHelper.showProfilePicture(CreateUserProfileActivity.this, profileImage);
            }
            showNotifications();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Unwraps the raw result and forwards it, since the task is not parameterised.
            onDownloadFinished((String) o);
        }
    }

    /**
     * Thin wrapper that passes the URL, image name and true straight to
     * WebServiceClient.downloadImage and returns its result.
     */
    private String downloadImage(String urlValue, String imageName) {
        return WebServiceClient.downloadImage(urlValue, imageName, true);


    }

    /**
     * Check whether the current input is valid.
     *
     * @param target
     * @return boolean whether the input is Valid or not
     */

    private boolean isValidEmail(CharSequence target) {
        // Checks the field text for emptiness but matches the pattern against the passed target;
        // on failure it also sets the invalid-email error on the field, so calling it has a
        // visible side effect.
        boolean current = false;
        if (!emailField.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            current = true;
        } else {
            emailField.setError(getString(R.string.email_notvalid_msg));
        }
        return current;
    }

    /**
     * Fills the fields from the social pre-registration record and downloads the profile photo.
     */


    private void setupCheckInFab() {
        final String recordJSON;
        recordJSON = getIntent().getStringExtra("preregistrationRecord");
        // The token is read even when no record extra exists, so it may be set to null.
        socialToken = getIntent().getStringExtra("socialRegistrationToken");
        if (recordJSON != null) {

            try {
                // Malformed record JSON crashes the activity here rather than falling back to
                // empty fields.
                preRegistrationJson = new JSONObject(recordJSON);
            } catch (JSONException ex) {
                throw new RuntimeException("Unexpected", ex);
            }
            // The email field is made visible only in this prefill path; otherwise its visibility
            // comes from the layout.
            emailField.setVisibility(View.VISIBLE);
            emailField.setText(preRegistrationJson.optString("email"));
            firstNameField.setText(preRegistrationJson.optString("givenName"));
            lastNameField.setText(preRegistrationJson.optString("familyName"));
            // Keeps a reference so onDestroy can dismiss the task's progress dialog.
            PhotoDownloadTask downloadImageTask = new PhotoDownloadTask();
            photoDownloadTask = downloadImageTask;
            downloadImageTask.execute(new Void[0]);
        }
    }

    /**
     * Validates a next press. In the social flow the email must first pass openTermsPrivacy, which
     * sets its own field error on failure, and then all three fields must be non-blank; otherwise
     * only first and last name are checked. A toast explains blank fields, and true means
     * continue.
     */
    private boolean setupToolbar() {
        if (getIntent().getStringExtra("fromFacebook") != null &&
                        getIntent().getStringExtra("fromFacebook").equals("Facebook")) {
            if (openTermsPrivacy()) {
                if (firstNameField.getText().toString().trim().isEmpty() ||
                                lastNameField.getText().toString().trim().isEmpty() ||
                                emailField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, getString(R.string.validate_input_createuser_profile),
                                    Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
            return false;
        } else {
            if (firstNameField.getText().toString().trim().isEmpty() ||
                            lastNameField.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, getString(R.string.validate_input_createuser_profile),
                                Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    /**
     * Validates the entered email address.
     */


    private boolean openTermsPrivacy() {
        // Returns isValidEmail's result for the email field's current text.
        boolean current = false;
        if (isValidEmail(emailField.getText().toString())) {
            current = true;
        }
        return current;
    }

    /**
     * Copies the entered names, and for Facebook the email, to the current person.
     */

    private void openTakeOver() {
        currentUser = PersonManager.getInstance().getCurrentPerson();
        // Runs of spaces inside the first name collapse to one, e.g. " Mary   Ann " becomes "Mary
        // Ann"; the last name is only trimmed.
        currentUser.setFirstName(firstNameField.getText().toString().trim().replaceAll(" +", " "));

        currentUser.setLastName(lastNameField.getText().toString().trim());

        if (getIntent().getStringExtra("fromFacebook") != null &&
                        getIntent().getStringExtra("fromFacebook").equals("Facebook")) {
            currentUser.setEmail(emailField.getText().toString().trim());
        }
        // Hands the chosen photo to the helper for upload once the names are set.
        ProfileImageHelper.uploadProfilePhoto(this);
    }

    /**
     * Hides the keyboard first so it does not cover the photo picker, then opens the picker; the
     * result returns in onActivityResult.
     */
    private void goBack() {
        getMenuResId();
        ProfileImageHelper.showPhotoPicker(this, true);
    }

    /**
     * Hides the soft keyboard only when some view has focus, using that view's window token.
     */
    private void getMenuResId() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (in != null) {
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Method to Save the User Details.
     */


    private void showNotifications() {
        // A non-empty email is locked (disabled, greyed and unfocusable), so it cannot be edited
        // after the prefill or the email check.
        if (!emailField.getText().toString().isEmpty()) {
            emailField.setEnabled(false);
            emailField.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
            emailField.setFocusable(false);
        }
        // A new Person replaces the current one, so only the values set below are stored on it.
        Person person = new Person();
        if (getIntent().getStringExtra("fromFacebook") != null &&
                        getIntent().getStringExtra("fromFacebook").equals("Facebook")) {
            person.setEmail(emailField.getText().toString().trim());
        }
        person.setFirstName(firstNameField.getText().toString().trim());
        person.setLastName(lastNameField.getText().toString().trim());
        // The registration and role-change timestamps both take the current time in milliseconds,
        // each read separately.
        person.setRegistrationTimestamp(Calendar.getInstance().getTimeInMillis());
        person.setRoleChangeTimestamp(Calendar.getInstance().getTimeInMillis());
        person.setOptInPreferences(false);
        // The gender comes from AppUtils and is capitalized before it is stored.
        person.setGender(AppUtils.capitalize(AppUtils.getGender()));
        PersonManager.getInstance().setCurrentPerson(person);

    }

    @Override
    protected Class getParentClass() {
        // The user registration screen is returned to the base class as this screen's parent.
        return UserRegistrationActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_reg;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected boolean shouldCheckSurvey() {
        return false;
    }

    @Override
    protected boolean shouldShowMenu() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper reports whether the request belonged to it; unrelated results leave the label
        // unchanged.
        boolean handled = ProfileImageHelper.handlePhotoResult(this, requestCode, resultCode,
            data, false
        );
        if (handled) {
            if (ProfileImageHelper.hasProfilePhoto(this)) {
                ProfileImageHelper.showProfilePicture(this, profileImage);
                // The label follows whether a photo is now stored, offering either to change it or
                // to upload one.
                uploadPhotoLabel.setText(getResources().getString(R.string.change_photo));
            } else {
                uploadPhotoLabel.setText(getResources().getString(R.string.upload_profile_photo));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_registrationDetails_next:
                // Nothing happens unless validation passes; a failure has already shown a toast or
                // a field error.
                if (setupToolbar()) {
                    GAUtil.getInstance(getApplicationContext())
                        .sendGAEventToTracker(GAEvents.NEXT_BUTTON_STEP_2, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext())
                        .sendGAEventWithScreen(GAEvents.NEXT_BUTTON_STEP_2, "Registration UserProfile Screen", "internal");
                    // Writes the normalized first name back to the field so the screen matches
                    // what openTakeOver stores.
                    firstNameField.setText(firstNameField.getText().toString().trim()
                        .replaceAll(" +", " "));
                    openTakeOver();
                    // Clears the static values saved by the registration screen once this step is
                    // accepted.
                    UserRegistrationActivity.savedPassword = "";
                    UserRegistrationActivity.savedConfirmPassword = "";
                    UserRegistrationActivity.savedName = "";
                    // The social flow with a record email goes through the remote email check; its
                    // result arrives later through the message callback, not here.
                    if (getIntent().getStringExtra("fromFacebook") != null &&
                                    getIntent().getStringExtra("fromFacebook").equals("Facebook")
                                    && preRegistrationJson.optString("email") != null) {
                        if (QCApplication.getInstance().isNetworkConnected()) {
                            // The email is lowercased, trimmed and URL-encoded before it is
                            // appended to the lookup URL.
                            RESTUtil.startCheckEmail(WebServiceURLs.GetRecordByEmailId.url +
                                            Uri.encode(emailField.getText().toString().toLowerCase().trim()),
                                            WebServiceURLs.GetRecordByEmailId.method, QCApplication.getInstance());
                        } else {
                            // No request is sent while offline; the user stays on this screen
                            // after the dialog.
                            NetworkUtility.showNetworkErrorDialog(this);
                        }
                    } else {
                        // The non-social flow goes straight to role selection with a clear-top
                        // intent, handing the static social token to the application first.
                        if (currentUser != null) {
                            Intent intent = AppUtils.newClearTopIntent
                                (CreateUserProfileActivity.this, ChooseUserActivity.class);
                            QCApplication.getInstance().setToken(socialToken);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.txv_upload_photo:
                goBack();
                break;
            case R.id.profile_img:
                goBack();
                break;

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_user_profile);
        firstNameField = (EditText) findViewById(R.id.etv_registrationDetails_firstName);
        emailField = (EditText) findViewById(R.id.etv_email_address);
        uploadPhotoLabel = (TextView) findViewById(R.id.txv_upload_photo);
        // The watcher is attached to all three fields before any of them is prefilled, so the
        // setText calls in setupCheckInFab update the button state.
        firstNameField.addTextChangedListener(fieldWatcher);
        emailField.addTextChangedListener(fieldWatcher);
        uploadPhotoLabel.setOnClickListener(this);
        lastNameField = (EditText) findViewById(R.id.etv_registrationDetails_LastName);
        if (lastNameField != null) {
            lastNameField.addTextChangedListener(fieldWatcher);
        }
        profileImage = (BetterCircleImageView) findViewById(R.id.profile_img);
        if (profileImage != null) {
            profileImage.setOnClickListener(this);
        }

        nextButton = (Button) findViewById(R.id.btn_registrationDetails_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        currentUser = PersonManager.getInstance().getCurrentPerson();
        if (getIntent().getStringExtra("fromFacebook") != null &&
                        getIntent().getStringExtra("fromFacebook").equals("Facebook")) {
            GAUtil.getInstance(this)
                .sendGAEventToTracker(GAEvents.FB_REGISTER_STEP_1, GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getApplicationContext())
                .sendGAEventWithScreen(GAEvents.FB_REGISTER_STEP_1, "Registration UserProfile Screen", "internal");
            // The payload is fetched only in the social flow, before setupCheckInFab starts the
            // photo task that reads it.
            payload = f.a().a("payloadJump");
            setupCheckInFab();
        }else{
            // The non-social flow starts with the button disabled until the watcher sees both
            // names.
            nextButton.setEnabled(false);
        }
        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Registration UserProfile Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the current person on every resume, so the reference follows any change made
        // while this screen was in the background.
        currentUser = PersonManager.getInstance().getCurrentPerson();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing download dialog before the activity is destroyed, since a
        // dialog left attached to a destroyed activity leaks its window.
        if (photoDownloadTask != null && photoDownloadTask.progressDialog != null
                && photoDownloadTask.progressDialog.isShowing()) {
            photoDownloadTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
