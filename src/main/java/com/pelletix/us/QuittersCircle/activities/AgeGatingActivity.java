/*
 * Implements the age-gating step of registration: the user picks a birth date and a gender, and
 * Continue opens TermsPrivacyActivity with those values. onCreate binds the views, builds the date
 * listener through setupToolbar and preselects any stored gender. Each picked date is checked
 * against an age cutoff that depends on QCApplication.getSessionId(). A date that passes enables
 * Continue and fills dateOfBirth through setupCheckInFab; a date that fails disables Continue and
 * shows an error. Gender is read from and written to the current person in PersonManager, so it is
 * kept outside this activity.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AgeGatingActivity extends BaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the picked birth date and starts at the moment the activity is created. Only year,
     * month and day are ever set, so the time of day from creation stays. It is overwritten even
     * when a date is rejected, so the picker reopens on the rejected date.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Recomputed from the current time on every accepted picker callback rather than once, so the
     * cutoff always reflects the time of the pick.
     */
    private Calendar cutoffDate;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TextView dateText;
    private RadioButton maleButton, femaleButton;
    private Button continueButton;
    /**
     * Stays empty until a date passes the age check. It is sent as the DATE_OF_BIRTH extra, so
     * Continue, which is only enabled after a pass, always carries a formatted date.
     */
    private String dateOfBirth = "";

    @Override
    protected boolean shouldCheckSurvey() {
        return false;
    }

    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent intent) {
    }

    @Override
    protected void onPfizerError(PfizerError pfizerError) {
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    protected Class getParentClass() {
        return null;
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
    protected boolean shouldShowMenu() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gating);

        continueButton = (Button) findViewById(R.id.btn_continue);
        Button setDateButton = (Button) findViewById(R.id.set_date);
        dateText = (TextView) findViewById(R.id.date_text);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_gender_selection);
        maleButton = (RadioButton) findViewById(R.id.rb_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_female);

        // Continue starts disabled and grey. Only the date listener enables it again, after a date
        // passes the age check.
        continueButton.setEnabled(false);
        continueButton.setClickable(false);
        continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_button_inactive));

        if (null != setDateButton) {
            setDateButton.setOnClickListener(this);
        }
        if (null != radioGroup) {
            radioGroup.setOnCheckedChangeListener(this);

        }
        continueButton.setOnClickListener(this);

        // Despite its name, this only creates dateSetListener. It must run before the set-date
        // button can be clicked, because onClick passes that listener to the picker.
        setupToolbar();
        // A stored gender is matched case-insensitively against the two button labels. The
        // listener is already attached, so setChecked fires onCheckedChanged, which writes the
        // label's exact text back as the gender. An empty gender, or one matching neither label,
        // leaves both buttons unchecked.
        if (!TextUtils.isEmpty(PersonManager.getInstance().getCurrentPerson().getGender())) {
            if (maleButton.getText().toString().equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
                maleButton.setChecked(true);
            } else if (femaleButton.getText().toString().equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
                femaleButton.setChecked(true);
            }
        }

        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Age Verification");
    }

    @Override
    public void onBackPressed() {
        // Back does not return to a previous screen. It asks for confirmation first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_exit_confirm));
        // With cancelable off, back and outside taps do not close the dialog, so the user must
        // pick Yes or No.
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.qh_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Yes brings the home screen to the front as a new task and finishes this
                        // activity. No merely closes the dialog.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton(
                R.string.qh_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    private void setupCheckInFab() {

        // Formats the accepted birth date as full month name, two-digit day and four-digit year in
        // the US locale. The same string is shown in dateText and sent as the DATE_OF_BIRTH extra.
        SimpleDateFormat date_format = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        dateOfBirth = date_format.format(calendar.getTime());
        dateText.setText(dateOfBirth);

    }

    private void setupToolbar() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The date is applied only while the picker view is still visible.
                if (view.isShown()) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // The cutoff age depends on the session id: 1002 uses 18 years and 1001 uses
                    // 13. Any other id updates calendar but leaves the text and Continue
                    // unchanged.
                    if (QCApplication.getSessionId() == 1002) {
                        cutoffDate = Calendar.getInstance();
                        // The cutoff is now minus 18 years. before(calendar) is true when the
                        // birth date lies after the cutoff, meaning the user is younger. A birth
                        // date 17 years ago is therefore rejected, while one 20 years ago is
                        // accepted.
                        cutoffDate.add(Calendar.YEAR, -18);

                        if (cutoffDate.before(calendar)) {
                            GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.BIRTHDAY_UNDER_18_ERROR_OK_4_2, GAUtil.TrackerName.GLOBAL_TRACKER);
                            GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.BIRTHDAY_UNDER_18_ERROR_OK_4_2, "Age Verification", "internal");
                            // Rejection clears the shown date, but dateOfBirth keeps any
                            // previously accepted value because only setupCheckInFab writes it.
                            dateText.setText("");
                            DialogUtils.showAlert(AgeGatingActivity.this, getResources().getString(R.string.error_txt), getResources().getString(R.string.age_error));
                            continueButton.setEnabled(false);
                            continueButton.setClickable(false);
                            continueButton.setBackgroundColor(ContextCompat.getColor(AgeGatingActivity.this, R.color.purple_button_inactive));

                        } else {

                            continueButton.setEnabled(true);
                            continueButton.setClickable(true);
                            continueButton.setBackgroundColor(ContextCompat.getColor(AgeGatingActivity.this, R.color.qc_orange));

                            setupCheckInFab();
                        }

                    } else if (QCApplication.getSessionId() == 1001) {
                        cutoffDate = Calendar.getInstance();
                        // Same rule with a 13-year cutoff. For example, a birth date 12 years ago
                        // falls after the cutoff and is rejected.
                        cutoffDate.add(Calendar.YEAR, -13);
                        if (cutoffDate.before(calendar)) {
                            GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.BIRTHDAY_UNDER_13_ERROR_OK_4_4, GAUtil.TrackerName.GLOBAL_TRACKER);
                            GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.BIRTHDAY_UNDER_13_ERROR_OK_4_4, "Age Verification", "internal");
                            dateText.setText("");
                            DialogUtils.showAlert(AgeGatingActivity.this, getResources().getString(R.string.error_txt), getResources().getString(R.string.age_error));
                            continueButton.setEnabled(false);
                            continueButton.setClickable(false);
                            continueButton.setBackgroundColor(ContextCompat.getColor(AgeGatingActivity.this, R.color.purple_button_inactive));

                        } else {
                            continueButton.setEnabled(true);
                            continueButton.setClickable(true);
                            continueButton.setBackgroundColor(ContextCompat.getColor(AgeGatingActivity.this, R.color.qc_orange));
                            setupCheckInFab();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the checked button's label text as the gender. Any other id is ignored.
        switch (checkedId) {
            case R.id.rb_male:
                PersonManager.getInstance().getCurrentPerson().setGender(maleButton.getText().toString());
                break;
            case R.id.rb_female:
                PersonManager.getInstance().getCurrentPerson().setGender(femaleButton.getText().toString());
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.set_date:
                // The picker opens on calendar's current value. That is today at first and
                // afterwards the last pick, including a rejected one.
                new DatePickerDialog(AgeGatingActivity.this, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_continue:
                GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.GET_STARTED_BUTTON_STEP_4, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.GET_STARTED_BUTTON_STEP_4, "Age Verification", "internal");
                // Only session 1002 takes the 18+ path with user_type 1002. Every other session
                // falls to the 13+ path and is sent as user_type 1001.
                if (QCApplication.getSessionId() == 1002) {
                    GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.BIRTHDAY_OVER_18_CONTINUE_4_1, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.BIRTHDAY_OVER_18_CONTINUE_4_1, "Age Verification", "internal");
                    Intent intent = new Intent(AgeGatingActivity.this, TermsPrivacyActivity.class);
                    intent.putExtra("user_type", 1002);
                    intent.putExtra("IS_FROM_REG_FLOW", true);
                    intent.putExtra("DATE_OF_BIRTH", dateOfBirth);
                    // The gender extra is added only when a gender is set, so the next screen may
                    // receive no gender.
                    if (PersonManager.getInstance().getCurrentPerson().getGender() != null) {
                        intent.putExtra("gender", PersonManager.getInstance().getCurrentPerson().getGender());
                    }
                    // Hands the picked birth date's epoch millis to setLastSyncTime before moving
                    // on.
                    QCApplication.getInstance().setLastSyncTime(calendar.getTimeInMillis());
                    startActivity(intent);

                } else {
                    GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.BIRTHDAY_OVER_13_CONTINUE_4_3, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.BIRTHDAY_OVER_13_CONTINUE_4_3, "Age Verification", "internal");
                    Intent intent = new Intent(AgeGatingActivity.this, TermsPrivacyActivity.class);
                    intent.putExtra("user_type", 1001);
                    intent.putExtra("IS_FROM_REG_FLOW", true);
                    intent.putExtra("DATE_OF_BIRTH", dateOfBirth);
                    if (PersonManager.getInstance().getCurrentPerson().getGender() != null) {
                        intent.putExtra("gender", PersonManager.getInstance().getCurrentPerson().getGender());
                    }
                    QCApplication.getInstance().setLastSyncTime(calendar.getTimeInMillis());
                    startActivity(intent);

                }
                break;
        }
    }


}
