/*
 * Collects an email address (typed into nameField) and a password entered twice, then asks the
 * server whether that email is free before moving on to CreateUserProfileActivity. inputWatcher
 * turns Next on only while all three fields hold text. onClick validates locally, checks the
 * network, disables the form and starts the email check with a non-cancelable progress dialog. The
 * reply arrives through onPfizerMessage as CheckEmail and is handled by onRegistrationResult. On
 * "Success" a pending Person is stored in PersonManager and the next screen opens; otherwise the
 * form is re-enabled with an email-exists error. Field text lives in static fields across pause
 * and resume.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.Calendar;

public class UserRegistrationActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private Button nextButton;
    private ProgressDialog progressDialog;

    /**
     * True from the moment the email check is sent until onRegistrationResult runs. While it is
     * true, onBackPressed swallows back presses.
     */
    private boolean isSubmitting;

    //Field values saved across pause/resume
    public static String savedPassword;
    public static   String savedConfirmPassword;
    public  static String savedName;


    @Override
    protected String getLogTag() {
        return null;
    }

    private boolean isValidEmail(CharSequence target) {
        if (Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            return true;
        }
        else {
            nameField.setError(getString(R.string.email_notvalid_msg));
            return false;
        }
    }
    /**
     * The strength check reads the password field itself, trimmed, not tt. Equality then compares
     * the untrimmed strings, so "abc1 " against "abc1" fails even if the strength rule passes.
     * Only one error is set per call: strength is checked first.
     */
    private boolean passwordsValid(String tt, String dd) {
        if (isPasswordFieldValid()) {
            if (tt.equals(dd)) {
                return true;
            }
            else {
                confirmPasswordField.setError(getString(R.string.password_match_error_msg));
                return false;
            }
        }
        else {
            passwordField.setError(getString(R.string.password_validation_msg));
            return false;
        }
    }
    //==============================================================================================
    @Override
    public void onBackPressed() {
        // While a check is pending, back does nothing, so the user cannot leave before the reply
        // re-enables the form.
        if(!isSubmitting)
        super.onBackPressed();

    }

    @Override
    protected Class getParentClass(){
        return WelcomeActivity.class;
    }

    @Override
    protected boolean shouldCheckSurvey() {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        // A freshly created screen starts blank even if an earlier instance left values in these
        // statics. onResume, which runs after onCreate, writes these empty strings into the
        // fields.
        savedPassword ="";savedConfirmPassword = ""; savedName="";

        initViews();
        isFormDisabled();

        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName(
                "Registration Screen");
    }
//===============================saved states=====================================================

    @Override
    protected void onPause() {
        super.onPause();

        // Snapshots the text so onResume can write it back.
        savedName= nameField.getText().toString();
        savedPassword = passwordField.getText().toString();
        savedConfirmPassword = confirmPasswordField.getText().toString();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog still showing when the screen comes back is closed here.
        dismissProgress();

        // enableForm switches Next on regardless of content. The setText calls below fire
        // inputWatcher, which turns it back off when any field is empty.
        if(isFormDisabled())enableForm();

        passwordField.setText(savedPassword);
        confirmPasswordField.setText(savedConfirmPassword);
        nameField.setText(savedName);

        // Any pending Person from an earlier successful check is dropped on return.
        // savePendingPerson sets a new one on the next success.
        if(PersonManager.getInstance().getCurrentPerson() != null)
            PersonManager.getInstance().setCurrentPerson(null);
    }
    //===============================initViews========================================================
    private void initViews(){
        nameField = (EditText) findViewById(R.id.etv_registrationDetails_firstName);
        nameField.setTypeface(Typeface.DEFAULT);
        nameField.requestFocus();
        passwordField =  (EditText) findViewById(R.id.etv_registrationEmail_password);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordField = (EditText) findViewById(R.id.etv_registrationEmail_confirmPassword);
        confirmPasswordField.setTypeface(Typeface.DEFAULT);
        confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        nextButton =(Button) findViewById(R.id.btn_registrationDetails_next);
        nextButton.setEnabled(true);
        nextButton.setClickable(true);

        // The button starts enabled but in the inactive colour. inputWatcher sets its real state
        // once text changes.
        nextButton. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_button_inactive));

        //onClicks
        nextButton.setOnClickListener(this);
        nameField.addTextChangedListener(inputWatcher);
        passwordField.addTextChangedListener(inputWatcher);
        confirmPasswordField.addTextChangedListener(inputWatcher);
        progressDialog = new ProgressDialog(this);
        // The take-over view shares onClick with the Next button.
        findViewById(R.id.userregistrationTakeOver).setOnClickListener(this);
    }

    //==============================================================================================


    //===============================validations=====================================================

    private boolean isPasswordFieldValid() {
        // The password is trimmed before AppUtils.isValidPassword applies its rules.
        return AppUtils.isValidPassword(passwordField.getText().toString().trim());
    }

    private boolean isFormValid() {
        // Short-circuit: when the email fails, the password checks never run, so only the email
        // error appears.
        return isValidEmail(nameField.getText()) && passwordsValid(passwordField.getText().toString(),confirmPasswordField.getText().toString());
    }

    //===============================enable/disable===================================================

    private void disableForm(){
        nameField.setEnabled(false);
        nameField.setClickable(false);
        nameField. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
        passwordField.setEnabled(false);
        passwordField.setClickable(false);
        passwordField. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
        confirmPasswordField.setEnabled(false);
        confirmPasswordField.setClickable(false);
        confirmPasswordField. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        nextButton. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_button_inactive));
        // Removing the navigation icon keeps the up arrow from being tapped while a request is
        // pending.
        toolbar.setNavigationIcon(null);
    }
    private void enableForm(){
        nameField.setEnabled(true);
        nameField.setClickable(true);
        nameField. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        passwordField.setEnabled(true);
        passwordField.setClickable(true);
        passwordField. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        confirmPasswordField.setEnabled(true);
        confirmPasswordField.setClickable(true);
        confirmPasswordField. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        nextButton.setEnabled(true);
        nextButton.setClickable(true);
        // Restores the orange drawable and the back arrow that disableForm removed.
        nextButton. setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.orange_button));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
    }

    private boolean isFormDisabled(){

        // The form counts as disabled if any one of the three fields is disabled. The button is
        // not considered.
        return !(nameField.isEnabled() && passwordField.isEnabled() && confirmPasswordField.isEnabled());
    }

    //===============================textWatcher======================================================

    // This listener will enable the submit button only when data is entered in all the fields
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit in any of the three fields clears the name and password errors. The confirm
            // field's error is not cleared here.
            passwordField.setError(null);
            nameField.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Raw text is tested, so a single space counts as content. Trimming happens only in
            // validation and savePendingPerson.
            if (   !nameField.getText().toString().isEmpty()  && !passwordField.getText().toString().isEmpty()
                    && !confirmPasswordField.getText().toString().isEmpty()) {
                nextButton.setEnabled(true);
               nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.orange_button));
            } else {
                nextButton.setEnabled(false);
                nextButton. setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.purple_button_inactive));
            }
        }
    };

    //=======================================pfizerMessage handlers===================================


    @Override
    protected void onPfizerMessage(PfizerMessage pfizerMessage,Intent intent) {
        // Connectivity changes are ignored. The email-check reply is read from the "Result" extra.
        switch (pfizerMessage) {
            case NetworkConnected:
            case NetworkDisconnected:

                break;
            case CheckEmail:
                onRegistrationResult(intent.getStringExtra("Result")); break;
        }
    }

    @Override
    protected void onPfizerError(PfizerError pfizerError) {
    }

    //==============================================================================================
    private void savePendingPerson(){
        // The confirm password is used. It equals the password here because passwordsValid
        // required exact untrimmed equality. Each timestamp comes from its own Calendar call, so
        // the two can differ by a millisecond.
        Person person = new Person();
        person.setEmail(nameField.getText().toString().trim());

        person.setPassword(confirmPasswordField.getText().toString().trim());
        person.setRegistrationTimestamp(Calendar.getInstance().getTimeInMillis());
        person.setRoleChangeTimestamp(Calendar.getInstance().getTimeInMillis());
        person.setOptInPreferences(false);
        // The stored Person is cleared again by onResume when this screen returns.
        PersonManager.getInstance().setCurrentPerson(person);
    }

    private void dismissProgress(){
        // Does nothing when no dialog is showing, so the several callers need no checks of their
        // own.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
            }
    /***
     * Handles the result of the email lookup
     * @param result Result of the email lookup call
     */
    private void onRegistrationResult(String result) {
        // The form is re-enabled and the flag cleared for both outcomes first. The match ignores
        // case, so "SUCCESS" passes. A null result takes the error branch and shows the
        // email-exists message.
        enableForm();
        isSubmitting=false;
        dismissProgress();
        if (result != null && result.equalsIgnoreCase("Success")) {
            // Disabled again while CreateUserProfileActivity starts; onResume re-enables it when
            // the user comes back.
            disableForm();
            savePendingPerson();
            isSubmitting=false;
            Intent intent = new Intent(this, CreateUserProfileActivity.class);
            startActivity(intent);
            savedPassword = passwordField.getText().toString();
            savedConfirmPassword = confirmPasswordField.getText().toString();
            savedName = nameField.getText().toString();

        }else {
            enableForm();
            nameField.setError(getString(R.string.email_exist_message));
        }





    }

    @Override
    public void onClick(View v) {
    switch(v.getId()){
        case R.id.btn_registrationDetails_next: {

            // Both analytics events are sent before validation, so every tap is counted, valid or
            // not.
            GAUtil.getInstance(this).sendGAEventToTracker(
                    GAEvents.INFO_NEXT_STEP_2, GAUtil.TrackerName.GLOBAL_TRACKER);
            final String screenName = "Registration Screen";
            final String category = "internal";
            GAUtil.getInstance(this).sendGAEventWithScreen(
                    GAEvents.INFO_NEXT_STEP_2, screenName, category);

            if (isFormValid()) {

                if (QCApplication.getInstance().isNetworkConnected()) {

                    try {
                        // Disabling before the request starts stops a second tap from sending
                        // another check.
                        disableForm();
                        RESTUtil.startCheckEmail(WebServiceURLs.GetRecordByEmailId.url + Uri.encode(nameField.getText().toString().toLowerCase().trim()),
                                WebServiceURLs.GetRecordByEmailId.method, QCApplication.getInstance());
                        // Non-cancelable, so the dialog closes only through dismissProgress on the
                        // reply or on resume.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.show();
                        isSubmitting=true;


                    } catch (Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                    }
                } else {
                    //show network error dialog
                    NetworkUtility.showNetworkErrorDialog(UserRegistrationActivity.this);
                }
            }
        }break;
        case R.id.userregistrationTakeOver:{
            // Opens TakeOverActivity through AppUtils, with no validation.
            AppUtils.startActivityOfClass(this, TakeOverActivity.class);
        }break;

    }

    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_reg;
    }

    @Override
    protected boolean shouldShowMenu() {
        return false;
    }

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {

    }
}
