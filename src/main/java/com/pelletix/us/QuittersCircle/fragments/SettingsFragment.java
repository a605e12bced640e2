/*
 * Shows and edits the signed-in user's profile and daily check-in reminder settings, then saves
 * them or logs the user out. createView binds the views and fills them from the current Person;
 * onResume then refreshes the photo, locks or unlocks fields by network state and reloads the
 * birth-date calendar. Edits stay in fields and instance state (dob, startTime, endTime,
 * organization, photoFile) until Save. Save sends the profile to the remote service when online,
 * and on success, or straight away when offline, saveSettings writes preferences, reminders, photo
 * and a rebuilt Person locally before finishing the activity. Organization choice goes through a
 * dialog callback and an AssetLoader.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.NumberPickerDialog;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Utils.QuitterEditText;
import com.pelletix.us.QuittersCircle.Utils.ReminderTime;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.TermsPrivacyActivity;
import com.pelletix.us.QuittersCircle.activities.WelcomeActivity;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.loaders.AssetLoader;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.util.OrganizationDialogs;
import com.pelletix.us.QuittersCircle.organisedcustomers.model.OrganisationInfo;
import com.pelletix.us.QuittersCircle.survey.scheduler.SurveyLauncher;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment containing view for following actions:
 * Settings, Profile, Logout
 */

public class SettingsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Record>, View.OnClickListener, NumberPickerDialog.OnValueSelectedListener, OrganizationDialogs.OrganizationCallback {
    /**
     * Loader id shared by onOrganizationSelected, onPause and onDestroy, so all three act on the
     * same organization loader.
     */
    private static final int ASSET_LOADER_ID = 1;
    /**
     * Bundle key under which onOrganizationSelected passes the chosen organization id to
     * onCreateLoader.
     */
    private static final String ORGANIZATION_ID = "com.pelletix.us.QuittersCircle.OrganizationId";
    /**
     * Request code for the terms screen opened from the birth-date listener; onActivityResult
     * matches it to apply the chosen date.
     */
    private static final int REQUEST_CODE_T_AND_C_ACTIVITY = 1318;
    private BetterCircleImageView profileImage;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText genderEdit;
    private EditText regDateEdit;
    private EditText quitterCodeEdit;
    private EditText dobEdit;
    private EditText emailEdit;
    private QuitterEditText referOrgEdit;
    private TextView passwordText;
    private Person userProfile;
    /**
     * Organization picked or loaded for this screen; it is applied to the profile and returned to
     * the caller only when Save runs.
     */
    private Record organization;
    private AlertDialog changePasswordDialog;
    /**
     * Preference store read for sign-in type and reminder times and written by saveSettings.
     */
    private SharedPreferencesStore prefs;
    private Switch dailyCheckSwitch;
    /**
     * Reminder window bounds, loaded from prefs and changed in place by the time pickers; they are
     * persisted only by saveSettings.
     */
    private ReminderTime.TimeOfDay startTime;
    private ReminderTime.TimeOfDay endTime;
    private TableLayout dailyCheckTable;
    private TextView startAtText;
    private TextView endAtText;
    private String[] genders;
    private ProgressDialog progressDialog;
    /**
     * Length in milliseconds of the expand and collapse animations of the reminder table.
     */
    private final int animationDuration = 300;
    /**
     * New photo picked but not yet applied; null means the stored profile picture is shown and
     * saved unchanged.
     */
    private File photoFile = null;
    private String formattedDob = "";
    /**
     * Working birth date edited by the date picker, reset from the profile in initDateFields on
     * each resume.
     */
    private Calendar dob = Calendar.getInstance();
    private Calendar eighteenYearsAgo;
    /**
     * Pattern used to parse the birth-date field back into dob when an under-age date is rejected;
     * it is set in initDateFields.
     */
    private SimpleDateFormat dateFormat;
    /**
     * When true the next date-picker callback is dropped; the listener sets it back to false after
     * every callback.
     */
    private boolean dateSetIgnored = false;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TableRow passwordRow;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Builds today's calendar at the given time only to format it, so the text follows the device
     * clock setting, for example 13 and 5 give "13:05" in 24-hour mode or "1:05 PM" in 12-hour
     * mode in an English locale.
     */
    private String formatTime(int hour, int minute, int second) {
        Calendar cal = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowCalendar();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat sdf;
        if (AppUtils.is24HourFormat(QCApplication.getInstance())) {
            sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }
        return sdf.format(cal.getTime());
    }

    /**
     * Finds every view and wires this fragment as click listener; it must run before
     * populateProfile, which writes into these fields.
     */
    private void bindViews(View parent) {
        dailyCheckTable = (TableLayout) parent.findViewById(R.id.daily_check_table);
        Button saveButton = (Button) parent.findViewById(R.id.btn_save);
        Button logout = (Button) parent.findViewById(R.id.btn_logout);
        Button cancel = (Button) parent.findViewById(R.id.btn_cancel);
        passwordRow = (TableRow) parent.findViewById(R.id.tr_password);
        profileImage = (BetterCircleImageView) parent.findViewById(R.id.img_user_profile_up);
        TextView footer = (TextView) parent.findViewById(R.id.txv_user_profile_header);
        // The header text shows the current person's first name as loaded, not as later edited.
        footer.setText(PersonManager.getInstance().getCurrentPerson().getFirstName());
        TextView editPhoto = (TextView) parent.findViewById(R.id.edit_photo);
        genderEdit = (EditText) parent.findViewById(R.id.et_selGender);

        editPhoto.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        logout.setOnClickListener(this);
        cancel.setOnClickListener(this);
        firstNameEdit = ((EditText) parent.findViewById(R.id.first_name_edt));
        regDateEdit = ((EditText) parent.findViewById(R.id.edt_date_reg));
        quitterCodeEdit = ((EditText) parent.findViewById(R.id.edt_quitter_code_qt));
        lastNameEdit = ((EditText) parent.findViewById(R.id.last_name_edt));
        emailEdit = ((EditText) parent.findViewById(R.id.email_edt));
        dobEdit = ((EditText) parent.findViewById(R.id.edt_dob_quitter));
        passwordText = (TextView) parent.findViewById(R.id.password_edt);
        genders = getResources().getStringArray(R.array.genders);

        firstNameEdit.setOnClickListener(this);
        lastNameEdit.setOnClickListener(this);
        passwordText.setOnClickListener(this);
        emailEdit.setOnClickListener(this);
        dobEdit.setOnClickListener(this);
        genderEdit.setOnClickListener(this);

        passwordRow.setOnClickListener(this);
        // Keeps the parent from intercepting touches on the password row so taps reach its click
        // listener.
        passwordRow.requestDisallowInterceptTouchEvent(true);

        progressDialog = new ProgressDialog(getContext());
        referOrgEdit = ((QuitterEditText) parent.findViewById(R.id.tv_refer_org_qt));
        referOrgEdit.setOnClickListener(this);

        View topBorder = parent.findViewById(R.id.dob_top_border);
        prefs = new SharedPreferencesStore(QCApplication.getInstance());
        // Users signed in through a social account have no password here, so the password row and
        // the border above the birth date are hidden.
        if (prefs.isUserFromSocialSignedIn()) {
            passwordRow.setVisibility(View.GONE);
            topBorder.setVisibility(View.GONE);
        }
        dailyCheckSwitch = (Switch) parent.findViewById(R.id.daily_check_switch_btn);
        startAtText = (TextView) parent.findViewById(R.id.start_at_edt);
        endAtText = (TextView) parent.findViewById(R.id.end_at_edt);
        // The listener is attached before setChecked below, so the saved check-in state drives the
        // first expand and loads the reminder times from prefs.
        dailyCheckSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            expandView(dailyCheckTable, animationDuration);
                            // Each time the switch turns on, the shown times and the working
                            // startTime and endTime are reset from prefs, which drops any unsaved
                            // picker edits.
                            startAtText.setText(prefs.getStartAtText());
                            endAtText.setText(prefs.getEndAtText());
                            startTime = prefs.getStartAt();
                            endTime = prefs.getEndAt();
                        } else {
                            collapseView(dailyCheckTable, animationDuration);
                        }
                    }
                });
        dailyCheckSwitch.setChecked(prefs.isCheckInState());
        startAtText.setOnClickListener(this);
        endAtText.setOnClickListener(this);
        // Creates dateSetListener here so it exists before any tap on the birth-date field opens
        // the picker.
        createDateListener();
    }

    /**
     * Opens a time picker for whichever reminder field was tapped; the chosen time is written into
     * the matching TimeOfDay object and the tapped view is updated with the formatted text.
     */
    private void showTimePicker(final TextView timeView) {
        try {
            TimePickerDialog tp = null;
            // Picks the bound to edit by view id; startTime and endTime must already be loaded by
            // populateProfile or the switch listener.
            switch (timeView.getId()) {
                case R.id.end_at_edt:
                    tp = new TimePickerDialog(getActivity(), R.style.AppThemeLightDialog, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            endTime.hour = hourOfDay;
                            endTime.minute = minute;
                            String endAt = formatTime(endTime.hour, endTime.minute, 0);
                            timeView.setText(endAt);
                        }
                    }, endTime.hour, endTime.minute, AppUtils.is24HourFormat(QCApplication.getInstance()));
                    tp.updateTime(endTime.hour, endTime.minute);
                    break;

                case R.id.start_at_edt:
                    tp = new TimePickerDialog(getActivity(), R.style.AppThemeLightDialog, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            startTime.hour = hourOfDay;
                            startTime.minute = minute;
                            String startAt = formatTime(startTime.hour, startTime.minute, 0);
                            timeView.setText(startAt);
                        }
                    }, startTime.hour, startTime.minute, AppUtils.is24HourFormat(QCApplication.getInstance()));
                    tp.updateTime(startTime.hour, startTime.minute);
                    break;

            }
            // Any exception while building or showing the dialog is caught, and no picker appears.
            tp.show();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the person into the form; the reminder fields below are filled from prefs even when
     * person is null.
     */
    private void populateProfile(Person person) {

        if (person != null) {
            firstNameEdit.setText(person.getFirstName());
            emailEdit.setText(person.getEmail());
            // With no stored password the field shows a fixed mask of eleven asterisks instead of
            // being blank.
            if (person.getPassword() != null && !person.getPassword().equals("")) {
                passwordText.setText(person.getPassword());
            } else {
                passwordText.setText("***********");
            }
            lastNameEdit.setText(person.getLastName());
            // An empty gender leaves the field blank with a "select one" hint; otherwise the
            // stored value is shown capitalized.
            if (!TextUtils.isEmpty(person.getGender())) {
                genderEdit.setText(AppUtils.capitalize(person.getGender()));
            } else {
                genderEdit.setHint(R.string.select_one);
            }
            dobEdit.setText(person.getDateOfBirth());
            regDateEdit.setText(DateUtils.formatShortDate(person.getRegistrationTimestamp()));
            quitterCodeEdit.setText(person.getQuitterCode());


            // The organization name comes from the local asset table by the person's organization
            // id; if no row matches, the field keeps its layout text.
            AssetDao assetDao = new AssetDao(getContext());
            organization = (Record) assetDao.findById(person.getOrganizationId());
            if (organization != null) {
                referOrgEdit.setText(organization.getName());
            }
        }
        startAtText.setText(prefs.getStartAtText());
        endAtText.setText(prefs.getEndAtText());
        startTime = prefs.getStartAt();
        endTime = prefs.getEndAt();
    }

    /**
     * Sends the old, new and confirmation passwords to the remote account service; the local
     * profile and the shown text change only in the success callback.
     */
    private void changePassword(final String currentPass, final String newPass, String confirmPass) {
        final com.janrain.android.a.f params = Jump.o();

        try {
            params.put("currentPassword", currentPass);
            params.put("newPassword", newPass);
            params.put("newPasswordConfirm", confirmPass);
        } catch (JSONException jsonException) {
            throw new RuntimeException("Unexpected ", jsonException);
        }

        com.janrain.android.a.a_2.a(params, new com.janrain.android.a.a_2.a_3() {
            @Override
            public void a() {
                // On success the new password is stored on the in-memory profile, so a later
                // validatePasswordChange compares against it.
                userProfile.setPassword(newPass);
                passwordText.setText(newPass);
                Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.password_changed_message), Toast.LENGTH_LONG).show();
                params.remove("currentPassword");
                params.remove("newPassword");
                params.remove("newPasswordConfirm");
            }

            @Override
            public void a(com.janrain.android.a.c error) {
                Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.profile_update_fail_message), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the birth date in the same "MMMM dd, yyyy" US-locale form that initDateFields parses,
     * so the field round-trips.
     */
    private void showDob(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        formattedDob = dateFormat.format(cal.getTime());
        dobEdit.setText(formattedDob);
    }

    /**
     * Offline, name fields cannot gain focus and email is disabled; onResume and network messages
     * both call this.
     */
    private void setFieldsEnabled(boolean enabled) {
        firstNameEdit.setFocusable(enabled);
        firstNameEdit.setFocusableInTouchMode(enabled);
        lastNameEdit.setFocusable(enabled);
        lastNameEdit.setFocusableInTouchMode(enabled);
        emailEdit.setEnabled(enabled);
        passwordRow.setOnClickListener(this);
    }

    /**
     * Validity is checked on the trimmed new password, but the match check compares the raw texts,
     * so a trailing space in only one field fails the match.
     */
    private boolean validatePasswords(EditText newPass, EditText newPassConfirm) {
        if (AppUtils.isValidPassword(newPass.getText().toString().trim())) {
            if (newPass.getText().toString().equals(newPassConfirm.getText().toString())) {
                return true;
            } else {
                newPassConfirm.setError(QCApplication.getInstance().getString(R.string.password_match_error_msg));
                return false;
            }
        } else {
            newPass.setError(QCApplication.getInstance().getString(R.string.password_validation_msg));
            return false;
        }
    }

    /**
     * Checks in order: old password present, old password equal to the stored one, new password
     * valid and confirmed, new password different from old; each failure sets an error on the
     * offending field.
     */
    private boolean validatePasswordChange(EditText oldPass, EditText newPass, EditText newPassConfirm) {
        if (TextUtils.isEmpty(oldPass.getText().toString())) {
            oldPass.setError(QCApplication.getInstance().getString(R.string.enter_pwd));
        } else if (!oldPass.getText().toString().equals(userProfile.getPassword())) {
            oldPass.setError(QCApplication.getInstance().getString(R.string.incorrect_password));
        } else if (!validatePasswords(newPass, newPassConfirm)) {
            return false;
        } else {
            //password same as old password
            if (newPass.getText().toString().equals(oldPass.getText().toString())) {
                newPass.setError(QCApplication.getInstance().getString(R.string.password_same_as_old_pass_error));
                return false;
            }
            return true;
        }
        // Both the empty and the incorrect old-password branches end here and return false.
        return false;
    }

    /**
     * Measures the view's full height, starts it at zero and grows it in proportion to animation
     * progress; for example a 200 px table is 100 px tall halfway through.
     */
    private static void expandView(final View v, int duration) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height switches to WRAP_CONTENT so the table can still
                // resize if its content changes later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        v.startAnimation(a);

        // After starting the animation, hides the soft keyboard using the view's window token and
        // the activity it belongs to.
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) ((Activity) v.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Analytics for the logout button are sent when the dialog opens, before the user confirms or
     * declines.
     */
    private void showLogoutDialog() {
        GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.LOG_OUT_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.LOG_OUT_BUTTON, "internal");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(QCApplication.getInstance().getString(R.string.sure_logout));


        builder.setCancelable(false);
        builder.setPositiveButton(R.string.qh_yes, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(DialogInterface dialog, int id) {
                AppSyncManager.onLogout();
                Jump.a(QCApplication.getInstance());
                SurveyLauncher.scheduleAlarms();
                SharedPreferencesStore.setStringValue("dashboard_shown", "true");
                SharedPreferencesStore.setUserSignedIn(false);
                SharedPreferencesStore newPrefs = new SharedPreferencesStore(QCApplication.getInstance());
                newPrefs.setLastServerSyncTimestamp("");
                Intent i = AppUtils.newClearTopIntent(getActivity(), WelcomeActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.qh_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shrinks the view from its last measured height to zero and hides it at the end; for example
     * a 200 px table is 150 px tall a quarter of the way in.
     */
    private static void collapseView(final View v, int duration) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height is left at its last partial value when the view goes GONE; expandView
                // resets it to zero before the next expand.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Builds the birth-date callback, which rejects ages under eighteen, may route an adult date
     * through the terms screen, and otherwise writes the date to the field.
     */
    private void createDateListener() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Only acts when the picker is on screen and the ignore flag is off.
                if (view.isShown() && !dateSetIgnored) {
                    dob.set(Calendar.YEAR, year);
                    dob.set(Calendar.MONTH, monthOfYear);
                    dob.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The cutoff is now minus eighteen years; a birth date later than it means the
                    // user is under eighteen.
                    eighteenYearsAgo = Calendar.getInstance();
                    eighteenYearsAgo.add(Calendar.YEAR, -18);
                    if (eighteenYearsAgo.before(dob)) {
                        DialogUtils.showAlert(getActivity(),
                                QCApplication.getInstance().getString(R.string.error_txt),
                                QCApplication.getInstance().getString(R.string.age_error));
                        // A rejected date is undone by re-parsing the field text into dob with
                        // dateFormat, so the next picker opens on the last accepted date.
                        try {
                            dob.setTime(dateFormat.parse(dobEdit.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (dob.before(eighteenYearsAgo) && dobEdit.getText().toString().equals("")) {
                        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                        String date = dateFormat.format(dob.getTime());
                        // When the preference asks for terms acceptance on age change, the date is
                        // stored in the application's last-sync-time slot and the terms activity
                        // is opened; onActivityResult reads that slot back on RESULT_OK.
                        if (SharedPreferencesStore.getAgeChangeTermsPrivacy()) {
                            Intent intent = new Intent(getActivity(), TermsPrivacyActivity.class);
                            intent.putExtra("t&c", 0);
                            intent.putExtra("IS_FROM_REG_FLOW", false);
                            QCApplication.getInstance().setLastSyncTime(dob.getTimeInMillis());
                            intent.putExtra("user_type", 1002);
                            intent.putExtra("DATE_CHANGE_ONLY", false);
                            if (dobEdit.getText().toString().equals("")) {
                                intent.putExtra("DATE_OF_BIRTH", date);
                            } else {
                                intent.putExtra("DATE_OF_BIRTH", dobEdit.getText().toString());
                            }
                            startActivityForResult(intent, REQUEST_CODE_T_AND_C_ACTIVITY);
                        } else {
                            updateDob();
                        }
                    } else {
                        updateDob();
                    }
                }
                // Reset after every callback, whether or not the date was applied.
                dateSetIgnored = false;
            }
        };
    }

    /**
     * Writes the current dob into the field in the same format that initDateFields and the
     * listener parse.
     */
    private void updateDob() {
        formattedDob = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(dob.getTime());
        dobEdit.setText(formattedDob);

    }

    /**
     * Runs on every resume, so dob and dateFormat are reset from the saved profile date; if that
     * date does not parse, dob stays at the current time.
     */
    private void initDateFields() {
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        dob = Calendar.getInstance();
        try {
            dob.setTime(dateFormat.parse(userProfile.getDateOfBirth()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, sends the edited profile to the remote account service and saves locally only on
     * success; offline it goes straight to the local save.
     */
    private void saveProfile() {
        if (QCApplication.getInstance().isNetworkConnected()) {
            final com.janrain.android.a.f params = Jump.o();
            // Trims the first name and collapses runs of spaces, so "  Ann   Marie " becomes "Ann
            // Marie"; the last name is only trimmed.
            String firstName = firstNameEdit.getText().toString().trim().replaceAll(" +", " ");
            String lastName = lastNameEdit.getText().toString().trim();
            String email = emailEdit.getText().toString();
            String dob = dobEdit.getText().toString();

            try {
                Person person = PersonManager.getInstance().getCurrentPerson();
                params.put("email", email.toLowerCase());
                params.put("displayName", firstName);
                params.put("givenName", firstName);
                params.put("familyName", lastName);
                params.put("password", person.getPassword());

                boolean isTeen = false;

                if (!dob.equals("")) {
                    isTeen = DateUtils.isTeenAge(dob);
                }

                JSONObject quittersCircle = new JSONObject();

                // Each flag is sent as true or null; org.json removes a key when put with null, so
                // false flags are left out of the request instead of being sent as false.
                quittersCircle.put("acceptQuitterAge", person.isQuitterFlag() ? person.isQuitterFlag() : null);
                quittersCircle.put("acceptQuitterTerms", person.isQuitterFlag() ? person.isQuitterFlag() : null);
                quittersCircle.put("acceptSupporterAge", person.isSupporterFlag() ? person.isSupporterFlag() : null);
                quittersCircle.put("acceptSupporterTerms", person.isSupporterFlag() ? person.isSupporterFlag() : null);
                quittersCircle.put("optIn", person.isOptInPreferences() ? person.isOptInPreferences() : null);

                // Both teen fields are set from the birth date alone and are only present when the
                // date makes the user a teen.
                quittersCircle.put("isParentalConsentGranted", isTeen ? isTeen : null);
                quittersCircle.put("isTeenSupporter", isTeen ? isTeen : null);

                JSONObject role = new JSONObject();
                role.put("quitter", person.isQuitterFlag() ? person.isQuitterFlag() : null);
                role.put("supporter", person.isSupporterFlag() ? person.isSupporterFlag() : null);
                quittersCircle.putOpt("role", role);
                params.putOpt("quittersCircle", quittersCircle);
                // Put last, so a birth date that does not parse leaves the role and consent fields in.
                if (!dob.equals("")) {
                    params.put("birthday", DateUtils.toIsoDate(dob));
                }

            } catch (JSONException jsonException) {
                // A JSON error aborts the save by rethrowing; a parse error is only logged and the
                // request is still sent.
                throw new RuntimeException("Unexpected ", jsonException);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            com.janrain.android.a.a_2.a(params, new com.janrain.android.a.a_2.a_3() {
                @Override
                public void a() {
                    Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.profile_updated), Toast.LENGTH_LONG).show();
                    saveSettings();
                }

                @Override
                public void a(com.janrain.android.a.c error) {
                    // On failure an error dialog is shown whose OK button finishes the activity,
                    // and nothing is saved locally.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.error_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                        }
                    });
                    builder.setMessage(R.string.profile_update_failed_msg);
                    builder.show();

                }
            });
        } else {
            saveSettings();
        }
    }

    /**
     * Persists the reminder switch and times and reschedules reminders before touching the
     * profile, then saves any new photo, stores a rebuilt Person and finishes.
     */
    private void saveSettings() {
        AppSyncManager.setNotificationsEnabled(dailyCheckSwitch.isChecked());
        prefs.setCheckInState(dailyCheckSwitch.isChecked());
        prefs.setStartAt(startTime);
        prefs.setEndAt(endTime);
        AppSyncManager.updateReminderSchedule();
        if (organization != null) {
            userProfile.setOrganizationId(organization.getId());
        }
        ProfileImageHelper.saveProfilePhoto(getActivity(), photoFile);

        // The rebuilt Person takes the edited names, email, birth date and gender from the form
        // and every other field from the loaded profile.
        if (userProfile != null) {
            String id = PersonManager.getInstance().getCurrentPerson().getJanrainId();
            final Person person = new Person(id,
                    firstNameEdit.getText().toString().trim().replaceAll(" +", " "),
                    lastNameEdit.getText().toString().trim(),
                    userProfile.getPassword(),
                    emailEdit.getText().toString().trim(),
                    userProfile.isQuitterFlag(),
                    userProfile.isSupporterFlag(),
                    userProfile.isOptInPreferences(),
                    userProfile.getProfilePhotoPath(),
                    userProfile.getServerProfilePhotoPath(),
                    userProfile.getRegistrationTimestamp(),
                    userProfile.getQuitterCode(),
                    userProfile.getQuittersList(),
                    userProfile.isSupportedQuitter(),
                    userProfile.isSupporter(),
                    dobEdit.getText().toString(),
                    userProfile.getOrganizationId(),
                    !TextUtils.isEmpty(genderEdit.getText().toString()) ? genderEdit.getText().toString() : userProfile.getGender(),
                    userProfile.getUserRegisteredOnVersion(),
                    userProfile.getRoleChangeTimestamp());
            PersonManager.getInstance().updatePerson(person);

            // The gender analytics event is chosen by comparing the saved gender
            // case-insensitively with the localized male and female labels; any other value sends
            // no event.
            if (QCApplication.getInstance().getString(R.string.gender_male).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.SETTINGS_GENDER_MALE, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.SETTINGS_GENDER_MALE, "internal");
            } else if (QCApplication.getInstance().getString(R.string.gender_female).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.SETTINGS_GENDER_FEMALE, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.SETTINGS_GENDER_FEMALE, "internal");
            }
        }

        if (getActivity() != null) {
            // When an organization is set, its provider id is returned to the calling activity as
            // the result before finishing.
            if (organization != null) {
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                intent.putExtra("KEY_IS_PROVIDER", ((OrganisationInfo) organization.getContent()).getProviderId());
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    private void cancel() {
        getActivity().finish();
    }

    /**
     * With no new photo, shows the stored profile picture; otherwise shows the default image first
     * and swaps in the new bitmap once it loads.
     */
    private void updateProfileImage() {
        if (profileImage != null) {
            if (photoFile == null) {
                ProfileImageHelper.showProfilePicture(getActivity(), profileImage);
            } else {
                profileImage.setCircleImage(R.drawable.default_profile_image);
                ImageLoader.loadImage(photoFile.getAbsolutePath(), profileImage, new ImageLoader.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            profileImage.setCircleImage(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the organization id from the bundle built in onOrganizationSelected; a call with no
     * bundle would fail here.
     */
    @Override
    public Loader<Record> onCreateLoader(int id,
                                         Bundle bundle) {
        return new AssetLoader(getContext(), bundle.getString(ORGANIZATION_ID));
    }

    /**
     * Binds the views, looks up the person's organization when one is set, and fills the form from
     * the current person.
     */
    @Override
    protected View createView(View view, ViewGroup container,
                              Bundle savedInstanceState) {
        bindViews(view);

        prefs = new SharedPreferencesStore(QCApplication.getInstance());
        if (!TextUtils.isEmpty(PersonManager.getInstance().getCurrentPerson().getOrganizationId())) {
            // When the lookup reports a null id, the organization field shows the not-referred
            // text instead of a name.
            OrganizationDialogs.loadOrganization(getActivity(), PersonManager.getInstance().getCurrentPerson().getOrganizationId(), new OrganizationDialogs.OrganizationCallback() {
                @Override
                public void onOrganizationSelected(String id) {
                    if (id == null)
                        referOrgEdit.setText(QCApplication.getInstance().getString(R.string.not_referred));
                }
            });

        }

        if (PersonManager.getInstance().getCurrentPerson() != null) {
            userProfile = PersonManager.getInstance().getCurrentPerson();
            populateProfile(userProfile);
        }
        return view;
    }

    /**
     * Called by the gender picker with the index of the chosen entry in the genders array.
     */
    @Override
    public void onValueSelected(int index) {
        genderEdit.setText(genders[index]);
    }

    @Override
    public void onLoaderReset(Loader<Record> loader) {
    }

    /**
     * Hides the progress dialog, then either takes the loaded organization or, for a missing
     * result or the id "-1", reopens the picker with an error toast.
     */
    @Override
    public void onLoadFinished(Loader<Record> loader,
                               Record data) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }

        if (data != null && !TextUtils.equals(data.getId(), "-1")) {
            organization = data;
            referOrgEdit.setText(organization.getName());
            AppUtils.hideKeyboard(getActivity());
        } else {
            //non-assigned organization, show dialog again
            OrganizationDialogs.showOrganizationDialog(getContext(), null, this);
            Toast.makeText(getContext(), QCApplication.getInstance().getString(R.string.refer_organization_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPfizerError(PfizerError error) {
    }

    /**
     * Shows or dismisses the progress dialog while persons load and locks or unlocks editable
     * fields as connectivity changes.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent intent) {
        boolean enableFields = false;

        switch (message) {
            case LoadingPersons:
                showProgress(QCApplication.getInstance().getString(R.string.please_wait));
                return;

            case LoadingPersonsFinished:
                dismissProgress();
                return;
            case NetworkConnected:
                // NetworkConnected falls through on purpose so both network messages share the
                // setFieldsEnabled call, with true only for the connected case.
                enableFields = true;
            case NetworkDisconnected:
                setFieldsEnabled(enableFields);
                return;
        }
    }

    /**
     * Shows progress and loads the chosen organization; an existing AssetLoader only gets the new
     * id, otherwise a new loader is started and forced to load.
     */
    @Override
    public void onOrganizationSelected(String id) {
        progressDialog.show();
        progressDialog.setMessage(QCApplication.getInstance().getString(R.string.loading));
        Loader loader = LoaderManager.getInstance(this).getLoader(ASSET_LOADER_ID);
        if (loader != null && loader instanceof AssetLoader) {
            ((AssetLoader) loader).setAssetId(id);
        } else {
            Bundle b = new Bundle();
            b.putString(ORGANIZATION_ID, id);
            LoaderManager.getInstance(this).initLoader(ASSET_LOADER_ID, b, this).forceLoad();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_layout;
    }

    /**
     * No log tag is provided for this fragment.
     */
    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * Handles two results: a picked photo is kept as an unapplied file until Save, and an accepted
     * terms screen applies the birth date stashed before it opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //profile
        if (ProfileImageHelper.handlePhotoResult(getActivity(), requestCode, resultCode, data, false)) {
            photoFile = ProfileImageHelper.getUnappliedPhotoFile(getActivity());
            updateProfileImage();
        }

        //t&c
        if ((requestCode == REQUEST_CODE_T_AND_C_ACTIVITY) && (resultCode == Activity.RESULT_OK)) {
            Calendar cal = Calendar.getInstance();
            // The birth date comes back through the application's last-sync-time value set by the
            // date listener, not through the result intent.
            cal.setTimeInMillis(QCApplication.getInstance().getLastSyncTime());
            showDob(cal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refer_org_qt:
                if (NetworkUtility.isNetworkConnected(getContext())) {
                    OrganizationDialogs.showOrganizationDialog(getContext(), null, this);
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;

            // Online, the tap returns early so the field edits normally; offline the fields cannot
            // focus, so the keyboard is hidden.
            case R.id.first_name_edt:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    return;
                } else {
                    DialogUtils.hideKeyboard(getActivity(), firstNameEdit.getWindowToken());
                }
                break;
            case R.id.last_name_edt:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    return;
                } else {
                    DialogUtils.hideKeyboard(getActivity(), lastNameEdit.getWindowToken());
                }
                break;
            case R.id.et_selGender:
                // The gender picker opens only online, preselecting the current text when there is
                // one; offline the keyboard is hidden.
                if (QCApplication.getInstance().isNetworkConnected()) {
                    String selectedGender = null;
                    if(!TextUtils.isEmpty(genderEdit.getText())){
                        selectedGender = genderEdit.getText().toString();
                    }
                    NumberPickerDialog.showSingleChoiceDialog(new WeakReference<AppCompatActivity>((AppCompatActivity) getActivity()), genders, selectedGender, this);
                } else {
                    DialogUtils.hideKeyboard(getActivity(), genderEdit.getWindowToken());
                }
                break;
            case R.id.edt_dob_quitter:
                // The picker opens on the working dob and cannot be dismissed by cancel or an
                // outside tap, so it closes only through its buttons.
                DatePickerDialog dobPickerDialog = new DatePickerDialog(getActivity(), dateSetListener, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));

                dobPickerDialog.setCancelable(false);
                dobPickerDialog.setCanceledOnTouchOutside(false);
                dobPickerDialog.show();
                break;
            case R.id.password_edt:
            case R.id.tr_password:

                // The password dialog needs a connection; offline the tap only hides the keyboard.
                if (QCApplication.getInstance().isNetworkConnected()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.change_password_dialog, null);
                    dialogBuilder.setView(dialogView);
                    final EditText oldPassEdit = (EditText) dialogView.findViewById(R.id.edt_old_pass);
                    final EditText newPassEdit = (EditText) dialogView.findViewById(R.id.edt_new_pass);
                    final EditText newPassConfirmEdit = (EditText) dialogView.findViewById(R.id.edt_new_pass_confirm);
                    final Button button = (Button) dialogView.findViewById(R.id.button);

                    changePasswordDialog = dialogBuilder.create();
                    changePasswordDialog.setCanceledOnTouchOutside(false);

                    // The button handler is attached in onShow so a failed check keeps the dialog
                    // open with field errors; only a valid change dismisses it.
                    changePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Change Password Screen");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (validatePasswordChange(oldPassEdit, newPassEdit, newPassConfirmEdit)) {
                                        changePassword(oldPassEdit.getText().toString(), newPassEdit.getText().toString(), newPassConfirmEdit.getText().toString());
                                        changePasswordDialog.dismiss();
                                        // Hides the keyboard half a second after dismissal, once
                                        // the dialog is gone.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.hideKeyboard(getActivity());
                                            }
                                        }, 500);
                                    } else {
                                        Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.profile_update_failed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                    changePasswordDialog.show();
                } else {
                    DialogUtils.hideKeyboard(getActivity(), passwordText.getWindowToken());
                }
                break;

            case R.id.start_at_edt:
            case R.id.end_at_edt:
                showTimePicker((TextView) v);
                break;
            case R.id.edit_photo:
                AppUtils.hideKeyboard(getActivity());
                ProfileImageHelper.showPhotoPicker(this, false);
                break;
            case R.id.btn_save:
                // A changed organization sends an analytics event, and any set organization is
                // pushed through updateOrganization before the profile is saved.
                if (organization != null) {
                    if (!PersonManager.getInstance().getCurrentPerson().getOrganizationId().equals(organization.getId())) {
                        GAUtil.getInstance(getContext()).sendEvent(Category.SETTINGS, Action.APP_ENGAGEMENT, Label.UPDATE_ORGANIZATION_NAME.getText());
                        GAUtil.getInstance(getContext()).sendInternalEvent(Category.SETTINGS, Action.APP_ENGAGEMENT, Label.UPDATE_ORGANIZATION_NAME.getText(), AnalyticsTracker.appName);
                    }
                    OrganizationDialogs.updateOrganization(organization);
                }
                // Saving is refused with an alert while the birth date is empty.
                if (dobEdit.getText().toString().equals("")) {
                    DialogUtils.showAlert(getActivity(),
                            QCApplication.getInstance().getString(R.string.error_txt),
                            QCApplication.getInstance().getString(R.string.age_error1));
                } else {
                    saveProfile();
                }
                break;
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * The organization loader is destroyed here and in onPause, so onOrganizationSelected starts a
     * fresh loader after each resume.
     */
    @Override
    public void onDestroy() {
        LoaderManager.getInstance(this).destroyLoader(ASSET_LOADER_ID);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LoaderManager.getInstance(this).destroyLoader(ASSET_LOADER_ID);
    }

    /**
     * Refreshes state on each return to the screen: profile image, field locks from current
     * connectivity, then the birth-date calendar from the saved profile.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Update the profile image.
        updateProfileImage();
        setFieldsEnabled(QCApplication.getInstance().isNetworkConnected());
        initDateFields();
    }
}
