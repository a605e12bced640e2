/*
 * Shows and edits the signed-in supporter's profile: names, email, password, birth date, gender,
 * referring organization and photo, all filled from the current Person held by PersonManager.
 * Every tap goes through one onClick switch. The birth date picker checks the chosen date against
 * 13- and 18-year cutoffs and may divert through TermsPrivacyActivity; the picked date comes back
 * in onActivityResult through the application's last sync time value. Saving checks the age, sends
 * a request object with a callback, and saveLocalProfile then copies the form into the Person and
 * either opens the terms screen or updates the person and closes the activity. The organization is
 * picked in a dialog and fetched by an AssetLoader, whose result reaches onLoadFinished and
 * referredOrg.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.janrain.android.Jump;
import com.janrain.android.a.f;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.NumberPickerDialog;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Utils.QuitterEditText;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.activities.TermsPrivacyActivity;
import com.pelletix.us.QuittersCircle.activities.WelcomeActivity;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.loaders.AssetLoader;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.util.OrganizationDialogs;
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

public class SupporterProfileFragment extends BaseFragment implements LoaderManager
		.LoaderCallbacks<Record>, View.OnClickListener, NumberPickerDialog.OnValueSelectedListener,
		OrganizationDialogs.OrganizationCallback {

	/**
	 * Takes no arguments; all state comes from PersonManager when the view is bound.
	 */
	public static SupporterProfileFragment newInstance() {
		return new SupporterProfileFragment();
	}

	private EditText firstNameEdit;

	private EditText lastNameEdit;

	/**
	 * Shows the stored password, or an asterisk placeholder when none is stored.
	 */
	private TextView passwordView;

	private EditText emailEdit;

	/**
	 * Set from PersonManager in bindViews and again in saveLocalProfile. validatePasswordChange
	 * compares the typed old password with its password, and initCalendars parses its birth date.
	 */
	private Person profile;

	/**
	 * Holds the change-password dialog so that the password callbacks can dismiss it.
	 */
	private AlertDialog passwordDialog;

	/**
	 * Starts at the time the fragment is created and is moved back 13 years by initCalendars. A
	 * birth date after it means the person is under 13.
	 */
	private final Calendar teenCutoffCalendar = Calendar.getInstance();

	/**
	 * Moved back 18 years by initCalendars, so a birth date after it means under 18. For example,
	 * a date 15 years ago is before the teen cutoff and after this one.
	 */
	private final Calendar adultCutoffCalendar = Calendar.getInstance();

	/**
	 * The birth date currently chosen. It seeds the date picker, is tested by the save checks, and
	 * is reset from the field text whenever a pick is rejected or diverted.
	 */
	private final Calendar selectedDateCalendar = Calendar.getInstance();

	/**
	 * Last birth date shown. It is created in initCalendars, which must run before showDateOfBirth
	 * writes to it.
	 */
	private Calendar dobCalendar;

	private String dobText = "";

	/**
	 * Rebuilt with the pattern MMMM dd, yyyy in US locale before each use. The same pattern
	 * formats the field text and parses it back.
	 */
	private SimpleDateFormat dateFormat;

	private EditText genderEdit;
	private String[] genders;

	private EditText dobEdit;

	private EditText regDateEdit;

	private EditText quitterCodeEdit;

	private QuitterEditText referOrgEdit;

	private BetterCircleImageView profileImage;

	/**
	 * A picked photo that has not been applied yet; null means nothing is pending.
	 * saveLocalProfile hands it to ProfileImageHelper and then clears it.
	 */
	private File photoFile = null;

	/**
	 * When checked, saving needs a birth date of 18 or older and ends on the terms screen. When
	 * unchecked, 13 or older is enough and the activity closes after saving.
	 */
	private CheckBox consentCheckBox;

	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * Birth date stored in the profile when the screen opened. It lets the picker tell when a date
	 * under 18 is being changed to 18 or older.
	 */
	private Calendar dobLimitCalendar;

	/**
	 * Reset to false after every date callback; the callback skips the pick while it is true.
	 */
	private boolean ignoreDateSet = false;

	private Button saveButton;

	private ProgressDialog progressDialog;

	/**
	 * Organization shown in the referral field, taken from the local AssetDao or from the loader.
	 * When set, save passes it to OrganizationDialogs.updateOrganization and saveLocalProfile
	 * copies its id.
	 */
	private Record referredOrg;

	/**
	 * Finds every view, wires clicks to this fragment's onClick, fills the form and prepares the
	 * date logic. Order matters: the block near the end assigns profile before initCalendars
	 * parses its birth date.
	 */
	private void bindViews(View view) {
		saveButton = (Button) view.findViewById(R.id.btn_registrationDetails_save);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_button_supporter);
		firstNameEdit = (EditText) view.findViewById(R.id.first_name_edt_supporter);
		emailEdit = (EditText) view.findViewById(R.id.email_edt_supporter);
		passwordView = (TextView) view.findViewById(R.id.password_edit_supporter);
		lastNameEdit = (EditText) view.findViewById(R.id.last_name_edt_supporter);
		profileImage = (BetterCircleImageView) view.findViewById(R.id.img_user_profile_up);
		consentCheckBox = (CheckBox) view.findViewById(R.id.checkBox_supporter);

		TextView profileName = (TextView) view.findViewById(R.id.txv_user_profile_name);
		dobEdit = (EditText) view.findViewById(R.id.edt_dob_textview_sup);
		regDateEdit = (EditText) view.findViewById(R.id.edt_reg_date_text);
		quitterCodeEdit = (EditText) view.findViewById(R.id.edt_quitter_code_txt);

		Button logout = (Button) view.findViewById(R.id.btn_logout_sup);
		LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.ll_password);

		genderEdit = (EditText) view.findViewById(R.id.gender_edt_supporter);
		genders = getResources().getStringArray(R.array.genders);
		View suppoerter_dob_top_border = view.findViewById(R.id.suppoerter_dob_top_border);

		progressDialog = new ProgressDialog(getContext());

		profileName.setText(PersonManager.getInstance().getCurrentPerson().getFirstName());

		saveButton.setOnClickListener(this);
		logout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		TextView updateProfileImg = (TextView) view.findViewById(R.id.txv_user_profile_header);
		updateProfileImg.setOnClickListener(this);
		dobEdit.setOnClickListener(this);
		genderEdit.setOnClickListener(this);
		// The password row and its text view both reach the same onClick case, which opens the
		// password dialog.
		LinearLayout passwordLayout1 = (LinearLayout) view.findViewById(R.id.ll_password);
		passwordLayout1.setOnClickListener(this);
		firstNameEdit.setOnClickListener(this);
		lastNameEdit.setOnClickListener(this);
		passwordView.setOnClickListener(this);
		passwordLayout1.requestDisallowInterceptTouchEvent(true);

		referOrgEdit = (QuitterEditText) view.findViewById(R.id.tv_refer_org_qt);
		referOrgEdit.setOnClickListener(this);

		// Accounts signed in through a social provider get no password row, and the border above
		// the birth date is hidden with it.
		if (new SharedPreferencesStore(QCApplication.getInstance()).isUserFromSocialSignedIn()) {
			passwordLayout.setVisibility(View.GONE);
			suppoerter_dob_top_border.setVisibility(View.GONE);
		}
		createDateSetListener();

		if (PersonManager.getInstance().getCurrentPerson() != null) {
			profile = PersonManager.getInstance().getCurrentPerson();
			showProfile(profile);
		}
		initCalendars();
	}

	/**
	 * Copies the Person into the fields. The birth date text is shown as stored, and the
	 * registration timestamp goes through DateUtils.formatShortDate.
	 */
	private void showProfile(Person profile) {
		if (profile != null) {
			firstNameEdit.setText(profile.getFirstName());
			emailEdit.setText(profile.getEmail());
			// An empty or missing password shows a fixed asterisk placeholder instead.
			if (profile.getPassword() != null && !profile.getPassword().equals("")) {
				passwordView.setText(profile.getPassword());
			} else {
				passwordView.setText("***********");
			}
			lastNameEdit.setText(profile.getLastName());
			dobEdit.setText(profile.getDateOfBirth());
			regDateEdit.setText(DateUtils.formatShortDate(profile.getRegistrationTimestamp()));
			quitterCodeEdit.setText(profile.getQuitterCode());

			if (!TextUtils.isEmpty(profile.getGender()))
				genderEdit.setText(AppUtils.capitalize(profile.getGender()));
			else
				genderEdit.setHint(R.string.select_one);
			// Looks the organization up in the local AssetDao by the profile's id. When none is
			// found, the referral field keeps its layout text.
			referredOrg = new AssetDao(this.getContext()).findById(profile.getOrganizationId());
			if (referredOrg != null) {
				referOrgEdit.setText(referredOrg.getName());
			}
		}
	}

	/**
	 * Puts the three password values into the request object and passes it with a callback. The
	 * no-argument override stores the new password in the Person and on screen, shows a toast and
	 * dismisses the dialog. The override that takes an error only shows a failure toast and leaves
	 * the Person unchanged.
	 */
	private void updatePassword(final String oldPassword, final String newPassword, String newPasswordConfirm) {

		f params = Jump.o();
		try {
			params.put("currentPassword", oldPassword);
			params.put("newPassword", newPassword);
			params.put("newPasswordConfirm", newPasswordConfirm);
		} catch (JSONException e) {
			throw new RuntimeException("Unexpected ", e);
		}

		com.janrain.android.a.a_2.a(params, new com.janrain.android.a.a_2.a_3() {
			@Override
			public void a() {
				profile.setPassword(newPassword);
				passwordView.setText(newPassword);
				Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string
						.profile_updated), Toast.LENGTH_LONG).show();
				passwordDialog.dismiss();
			}

			@Override
			public void a(com.janrain.android.a.c error) {
				Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string
						.profile_update_failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Writes the date into the field and into dobCalendar, then parses the field text back into
	 * selectedDateCalendar. The text carries no time of day, so the selection ends up at the start
	 * of that day.
	 */
	private void showDateOfBirth(Calendar calendar) {
		dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		dobText = dateFormat.format(calendar.getTime());
		dobEdit.setText(dobText);
		dobCalendar.setTime(calendar.getTime());
		try {
			selectedDateCalendar.setTime(dateFormat.parse(dobEdit.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Name fields become unfocusable, so a tap cannot start typing, while the email field is
	 * disabled outright. onResume and the network messages call this.
	 */
	private void setNameEmailEditable(boolean b) {
		firstNameEdit.setFocusable(b);
		firstNameEdit.setFocusableInTouchMode(b);

		lastNameEdit.setFocusable(b);
		lastNameEdit.setFocusableInTouchMode(b);
		emailEdit.setEnabled(b);
	}

	/**
	 * Checks the trimmed new password with AppUtils.isValidPassword, then compares new and confirm
	 * untrimmed. A trailing space in only one of them fails the match. Only the first failing
	 * check sets an error.
	 */
	private boolean validatePasswordMatch(final EditText newPass, final EditText newPassConfirm) {
		if (AppUtils.isValidPassword(newPass.getText().toString().trim())) {
			if (newPass.getText().toString().equals(newPassConfirm.getText().toString())) {
				return true;
			} else {
				newPassConfirm.setError(QCApplication.getInstance().getString(R.string
						.password_match_error_msg));
				return false;
			}
		} else {
			newPass.setError(QCApplication.getInstance().getString(R.string
					.password_validation_msg));
			return false;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: old password present, old password equal
	 * to the stored one, new password valid and confirmed, new password different from the old.
	 * For example, new and confirm both equal to the old password pass the first three checks and
	 * fail the last.
	 */
	private boolean validatePasswordChange(final EditText oldPass, final EditText newPass, final EditText
			newPassConfirm) {
		if (TextUtils.isEmpty(oldPass.getText().toString())) {
			oldPass.setError(QCApplication.getInstance().getString(R.string
					.enter_pwd));
			return false;
		} else if (!oldPass.getText().toString().equals(profile.getPassword())) {
			oldPass.setError(QCApplication.getInstance().getString(R.string
					.incorrect_password));
			return false;
		} else if (validatePasswordMatch(newPass, newPassConfirm)) {
			if (newPass.getText().toString().equals(oldPass.getText().toString())) {
				newPass.setError(QCApplication.getInstance().getString(R.string
						.password_same_as_old_pass_error));
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Builds the picker callback. It copies the picked day into selectedDateCalendar, then
	 * accepts, rejects or diverts the pick by age. With the consent box unchecked, under 13 is
	 * rejected, 13 to 17 is normally shown, and 18 or older may be diverted to the terms screen.
	 * With the box checked, under 18 is rejected.
	 */
	private void createDateSetListener() {
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Acts only while the picker view is on screen.
				if (view.isShown()) {
					if (!ignoreDateSet) {
						selectedDateCalendar.set(Calendar.YEAR, year);
						selectedDateCalendar.set(Calendar.MONTH, monthOfYear);
						selectedDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						if (!consentCheckBox.isChecked()) {
							if (!teenCutoffCalendar.before(selectedDateCalendar)) {
								if (adultCutoffCalendar.before(selectedDateCalendar)) {
									// An empty field with the age-change terms preference set
									// sends the pick to the terms screen instead of showing it.
									if (dobEdit.getText().toString().equals("") && SharedPreferencesStore.getAgeChangeTermsPrivacy()) {
										dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
										String dobValue = dateFormat.format(selectedDateCalendar.getTime());
										final Intent intent = new Intent(getActivity(), TermsPrivacyActivity.class);
										intent.putExtra("t&c", 0);
										intent.putExtra("IS_FROM_REG_FLOW", false);
										// The picked time travels in the application's last sync
										// time. onActivityResult reads it back for request 1318
										// when the terms screen returns RESULT_OK.
										QCApplication.getInstance().setLastSyncTime(selectedDateCalendar.getTimeInMillis());
										if (dobEdit.getText().toString().equals("")) {
											intent.putExtra("DATE_OF_BIRTH", dobValue);
										} else {
											intent.putExtra("DATE_OF_BIRTH", dobEdit.getText().toString());
										}
										intent.putExtra("user_type", 1001);
										intent.putExtra("DATE_CHANGE_ONLY", true);
										startActivityForResult(intent, 1318);

										// Rolls the selection back to the field text until the
										// terms screen accepts. If the text does not parse, the
										// exception is printed and the picked date stays.
										try {
											selectedDateCalendar.setTime(dateFormat.parse(dobEdit.getText().toString()));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									} else {
										showDateOfBirth(selectedDateCalendar);
									}
								} else if (selectedDateCalendar.before(adultCutoffCalendar) && dobLimitCalendar.after(adultCutoffCalendar)) {
									dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
									String dobValue = dateFormat.format(selectedDateCalendar.getTime());
									if (!SharedPreferencesStore.getAgeChangeTermsPrivacy()) {
										showDateOfBirth(selectedDateCalendar);
									} else {
										final Intent intent = new Intent(getActivity(), TermsPrivacyActivity.class);
										intent.putExtra("t&c", 0);
										intent.putExtra("IS_FROM_REG_FLOW", false);
										if (dobEdit.getText().toString().equals("")) {
											intent.putExtra("DATE_OF_BIRTH", dobValue);
										} else {
											intent.putExtra("DATE_OF_BIRTH", dobEdit.getText().toString());
										}
										QCApplication.getInstance().setLastSyncTime(selectedDateCalendar.getTimeInMillis());
										intent.putExtra("user_type", 1001);
										intent.putExtra("DATE_CHANGE_ONLY", true);
										startActivityForResult(intent, 1318);

										try {
											selectedDateCalendar.setTime(dateFormat.parse(dobEdit.getText().toString()));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								} else {
									// Reached when the stored date was already 18 or older, so an
									// 18-or-older pick is shown directly.
									if (selectedDateCalendar.before(adultCutoffCalendar)) {
										showDateOfBirth(selectedDateCalendar);
									}
								}
							} else {
								// Under 13 with the box unchecked: shows the age error and
								// restores the selection from the field.
								DialogUtils.showAlert(getActivity(), QCApplication.getInstance().getString(R
												.string.error_txt),
										QCApplication.getInstance().getString(R.string.age_error));
								try {
									selectedDateCalendar.setTime(dateFormat.parse(dobEdit.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}
						} else {
							// With the consent box checked, any date under 18 is rejected the same
							// way.
							if (adultCutoffCalendar.before(selectedDateCalendar)) {
								DialogUtils.showAlert(getActivity(), QCApplication.getInstance().getString(R
												.string.error_txt),
										QCApplication.getInstance().getString(R.string.age_error));
								try {
									selectedDateCalendar.setTime(dateFormat.parse(dobEdit.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {
								showDateOfBirth(selectedDateCalendar);
							}
						}
					}
				}
				ignoreDateSet = false;
			}
		};
	}

	/**
	 * Moves the two cutoffs back from the fragment's creation time and loads the stored birth date
	 * into dobCalendar, dobLimitCalendar and selectedDateCalendar. If the stored text does not
	 * parse, for example an empty birth date, all three stay at the current time and the picker
	 * opens on today.
	 */
	private void initCalendars() {
		teenCutoffCalendar.add(Calendar.YEAR, -13);
		adultCutoffCalendar.add(Calendar.YEAR, -18);

		dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		dobCalendar = Calendar.getInstance();
		dobLimitCalendar = Calendar.getInstance();
		try {
			dobCalendar.setTime(dateFormat.parse(profile.getDateOfBirth()));
			dobLimitCalendar.setTimeInMillis(dobCalendar.getTimeInMillis());
			selectedDateCalendar.setTimeInMillis(dobCalendar.getTimeInMillis());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the form into the request object and passes it with a callback. The no-argument
	 * override shows a toast when the consent box is unchecked and then calls saveLocalProfile;
	 * the error override shows an alert. Only the names, email and birth date come from the form;
	 * the password and flags come from the current Person.
	 */
	private void saveProfile() {
		f params = Jump.o();

		final Person profile = PersonManager.getInstance().getCurrentPerson();
		// Trims and collapses runs of spaces, so "  Ann   Marie " becomes "Ann Marie". The last
		// name is only trimmed.
		final String firstName = firstNameEdit.getText().toString().trim().replaceAll(" +", " ");
		final String lastName = lastNameEdit.getText().toString().trim();

		final String email = emailEdit.getText().toString();
		final String dob = dobEdit.getText().toString();

		try {
			params.put("email", email.toLowerCase());
			params.put("displayName", firstName);
			params.put("givenName", firstName);
			params.put("familyName", lastName);
			// Sends the stored password with empty new-password fields, so this request does not
			// change the password.
			params.put("password", profile.getPassword());
			params.put("newPassword", "");
			params.put("newPasswordConfirm", "");

			boolean isParentalConsentGranted = false;

			// Uses DateUtils.isTeenAge on the field text. An empty field leaves both teen keys
			// out.
			if (!dob.equals("")) {
				isParentalConsentGranted = DateUtils.isTeenAge(dob);
			}

			JSONObject quittersCircle = new JSONObject();
			// Each flag is either true or null. org.json's put removes the key for a null value,
			// so a false flag is left out rather than sent as false. Example: a supporter-only
			// profile yields acceptSupporterAge and acceptSupporterTerms but no quitter keys.
			quittersCircle.put("acceptQuitterAge", profile.isQuitterFlag() ? profile.isQuitterFlag() : null);
			quittersCircle.put("acceptQuitterTerms", profile.isQuitterFlag() ? profile.isQuitterFlag() : null);
			quittersCircle.put("acceptSupporterAge", profile.isSupporterFlag() ? profile.isSupporterFlag() : null);
			quittersCircle.put("acceptSupporterTerms", profile.isSupporterFlag() ? profile.isSupporterFlag() : null);
			quittersCircle.put("optIn", profile.isOptInPreferences() ? profile.isOptInPreferences() : null);
			quittersCircle.put("isParentalConsentGranted", isParentalConsentGranted ? isParentalConsentGranted : null);
			quittersCircle.put("isTeenSupporter", isParentalConsentGranted ? true : null);
			JSONObject role = new JSONObject();
			role.put("quitter", profile.isQuitterFlag() ? profile.isQuitterFlag() : null);
			role.put("supporter", profile.isSupporterFlag() ? profile.isSupporterFlag() : null);
			// putOpt adds the value only when it is non-null.
			quittersCircle.putOpt("role", role);
			params.putOpt("quittersCircle", quittersCircle);
			params.putOpt("quittersCircle", quittersCircle);
			// Put last, so a birth date that does not parse leaves the role and consent fields in.
			if (!dob.equals("")) {
				params.put("birthday", DateUtils.toIsoDate(dob));
			}
		} catch (JSONException e) {
			throw new RuntimeException("Unexpected ", e);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		com.janrain.android.a.a_2.a(params, new com.janrain.android.a.a_2.a_3() {
			@Override
			public void a() {
				if (!consentCheckBox.isChecked()) {
					Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string
							.profile_updated), Toast.LENGTH_LONG).show();
				}
				saveLocalProfile();
			}

			@Override
			public void a(com.janrain.android.a.c error) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.error_title);
				builder.setMessage(R.string.profile_update_failed_msg);
				builder.show();

			}
		});
	}

	/**
	 * Copies the form into the current Person from the request's no-argument override. It reads
	 * the fields again rather than using the values saveProfile sent.
	 */
	private void saveLocalProfile() {
		profile = PersonManager.getInstance().getCurrentPerson();
		profile.setFirstName(firstNameEdit.getText().toString().trim().replaceAll(" +", " "));
		profile.setLastName(lastNameEdit.getText().toString().trim());
		// Only a Person that already has a password takes the displayed text. The asterisk
		// placeholder, shown only for an empty password, is therefore never stored.
		if (!TextUtils.isEmpty(profile.getPassword())) {
			profile.setPassword(passwordView.getText().toString().trim());
		}
		profile.setEmail(emailEdit.getText().toString());
		profile.setProfilePhotoPath(profile.getProfilePhotoPath());
		profile.setDateOfBirth(dobEdit.getText().toString());
		// An empty gender field keeps the stored gender.
		profile.setGender(!TextUtils.isEmpty(genderEdit.getText().toString()) ? genderEdit.getText().toString() :
				profile.getGender());

        /* Google Analytics Event for logged in user's gender changed*/

		if (QCApplication.getInstance().getString(R.string.gender_male).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getGender())) {
			GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.SETTINGS_GENDER_MALE
					, GAUtil.TrackerName.GLOBAL_TRACKER);
			GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.SETTINGS_GENDER_MALE, "internal");
		} else if (QCApplication.getInstance().getString(R.string.gender_female).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson()
				.getGender())) {
			GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.SETTINGS_GENDER_FEMALE
					, GAUtil.TrackerName.GLOBAL_TRACKER);
			GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.SETTINGS_GENDER_FEMALE, "internal");
		}

		if (referredOrg != null) {
			profile.setOrganizationId(referredOrg.getId());
		}

		// With the consent box checked, the terms screen opens with t&c 1 and user_type 1002, and
		// updatePerson is not called here. Otherwise the Person is saved through PersonManager and
		// the activity closes.
		if (consentCheckBox.isChecked()) {
			profile.setRegistrationTimestamp(profile.getRegistrationTimestamp());
			final Intent intent = new Intent(getActivity(), TermsPrivacyActivity.class);
			intent.putExtra("t&c", 1);
			intent.putExtra("IS_FROM_REG_FLOW", false);
			intent.putExtra("DATE_OF_BIRTH", dobEdit.getText().toString());
			intent.putExtra("DATE_CHANGE_ONLY", false);
			QCApplication.getInstance().setLastSyncTime(selectedDateCalendar.getTimeInMillis());
			intent.putExtra("user_type", 1002);
			startActivity(intent);
		} else {
			PersonManager.getInstance().updatePerson(profile);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
		// Runs on both branches. photoFile is cleared afterwards, so a later save does not apply
		// the same photo again.
		ProfileImageHelper.saveProfilePhoto(getActivity(), photoFile);

		photoFile = null;
	}

	/**
	 * With no pending photo, the stored picture is shown. Otherwise the default image is set first
	 * and replaced when the file's bitmap loads; a null bitmap keeps the default.
	 */
	private void refreshProfileImage() {
		if (profileImage != null) {
			if (photoFile == null) {
				ProfileImageHelper.showProfilePicture(getActivity(), profileImage);
			} else {
				profileImage.setCircleImage(R.drawable.default_profile_image);

				ImageLoader.loadImage(photoFile.getAbsolutePath(), profileImage,
						new ImageLoader.OnBitmapLoadedListener() {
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
	 * The analytics event is sent on the tap, before the user confirms. Neither back nor an
	 * outside touch closes the dialog, so only Yes or No does.
	 */
	private void logout() {
		GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.LOG_OUT_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
		GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.LOG_OUT_BUTTON, "internal");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setMessage(QCApplication.getInstance().getString(R.string.sure_logout));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.qh_yes, new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Yes clears sync state, calls Jump.a, reschedules survey alarms and marks the
				// user signed out. It then restarts at WelcomeActivity with a clear-top intent.
				AppSyncManager.onLogout();
				Jump.a(QCApplication.getInstance());
				SurveyLauncher.scheduleAlarms();
				SharedPreferencesStore.setUserSignedIn(false);
				Intent intent = AppUtils.newClearTopIntent(getActivity(), WelcomeActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		builder.setNegativeButton(R.string.qh_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Loader 1 is started by onOrganizationSelected, which stores the organization id in args
	 * under this key.
	 */
	@Override
	public Loader<Record> onCreateLoader(int id, Bundle args) {
		return new AssetLoader(this.getContext(), args.getString("com.pelletix.us.QuittersCircle.OrganizationId"));
	}

	/**
	 * When the Person already has an organization id, OrganizationDialogs.loadOrganization is
	 * called. Its callback handles only a null id, which shows the "not referred" text.
	 */
	@Override
	protected View createView(View v, ViewGroup container, Bundle savedInstanceState) {
		bindViews(v);
		if (!TextUtils.isEmpty(PersonManager.getInstance().getCurrentPerson().getOrganizationId())) {
			OrganizationDialogs.loadOrganization(getActivity(), PersonManager.getInstance().getCurrentPerson().getOrganizationId(), new OrganizationDialogs.OrganizationCallback() {
				@Override
				public void onOrganizationSelected(String organizationId) {
					if (organizationId == null) {
						referOrgEdit.setText(QCApplication.getInstance().getString(R.string.not_referred));
					}
				}
			});
		}
		return v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_profile_setting_supporter;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	public void onLoaderReset(Loader<Record> loader) {

	}

	/**
	 * A null record, or one whose id is "-1", counts as not found. The organization dialog then
	 * reopens with this fragment as callback, and a toast is shown. Any other record becomes
	 * referredOrg.
	 */
	@Override
	public void onLoadFinished(Loader<Record> loader, final Record data) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
		}

		if (data == null || TextUtils.equals(data.getId(), "-1")) {
			OrganizationDialogs.showOrganizationDialog(this.getContext(), null, this);
			Toast.makeText(getContext(), R.string.refer_organization_error_message, Toast.LENGTH_SHORT).show();
		} else {
			referredOrg = data;
			referOrgEdit.setText(referredOrg.getName());
			AppUtils.hideKeyboard(getActivity());
		}
	}

	@Override
	protected void onPfizerError(PfizerError error) {

	}

	/**
	 * Loading messages show and dismiss progress, and network changes switch whether names and
	 * email can be edited. Other messages are ignored.
	 */
	@Override
	protected void onPfizerMessage(PfizerMessage message, Intent intent) {
		switch (message) {
			case LoadingPersons:
				showProgress(QCApplication.getInstance().getString(R.string.please_wait));
				break;
			case LoadingPersonsFinished:
				dismissProgress();
				break;
			case NetworkConnected:
				setNameEmailEditable(true);
				break;
			case NetworkDisconnected:
				setNameEmailEditable(false);
				break;

		}
	}

	/**
	 * Shows progress, then reuses loader 1 by setting its asset id when it already exists as an
	 * AssetLoader. Otherwise it starts the loader with the id in args and forces a load. The
	 * result is expected in onLoadFinished.
	 */
	@Override
	public void onOrganizationSelected(String organizationId) {
		progressDialog.show();
		progressDialog.setMessage(QCApplication.getInstance().getString(R.string.loading));
		Loader<Record> loader = LoaderManager.getInstance(this).getLoader(1);
		if (loader == null || !(loader instanceof AssetLoader)) {
			Bundle args = new Bundle();
			args.putString("com.pelletix.us.QuittersCircle.OrganizationId", organizationId);
			LoaderManager.getInstance(this).initLoader(1, args, this).forceLoad();
		} else {
			((AssetLoader) loader).setAssetId(organizationId);
		}
	}

	/**
	 * value indexes the genders array in the order it was offered to the picker.
	 */
	@Override
	public void onValueSelected(int value) {
		genderEdit.setText(genders[value]);
	}

	/**
	 * Photo results go through ProfileImageHelper first. Request 1318 is the terms screen opened
	 * by the date picker; on RESULT_OK the picked birth date is read back from the last sync time
	 * and shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ProfileImageHelper.handlePhotoResult(getActivity(), requestCode, resultCode, data, false)) {
			photoFile = ProfileImageHelper.getUnappliedPhotoFile(getActivity());
			refreshProfileImage();
		}

		if (requestCode == 1318 && resultCode == Activity.RESULT_OK) {
			long timestamp = QCApplication.getInstance().getLastSyncTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			showDateOfBirth(calendar);
		}
	}

	@Override
	public void onClick(View v) {

		AlertDialog.Builder builder;
		switch (v.getId()) {
			case R.id.first_name_edt_supporter:
				// Offline, tapping a name field hides the keyboard, which matches the unfocusable
				// state set by setNameEmailEditable.
				if (!QCApplication.getInstance().isNetworkConnected()) {
					DialogUtils.hideKeyboard(getActivity(), firstNameEdit.getWindowToken());
				}
				break;
			case R.id.last_name_edt_supporter:
				if (!QCApplication.getInstance().isNetworkConnected()) {
					DialogUtils.hideKeyboard(getActivity(), lastNameEdit.getWindowToken());
				}
				break;
			case R.id.txv_user_profile_header:
				ProfileImageHelper.showPhotoPicker(SupporterProfileFragment.this, false);
				break;
			case R.id.btn_registrationDetails_save:
				// getCurrentFocus can be null. Any exception from hiding the keyboard is swallowed
				// so that saving continues.
				try {
					InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context
							.INPUT_METHOD_SERVICE));
					if (imm != null) {
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					}
				} catch (Exception e) {

				}
				// Consent checked: a birth date is required and must be 18 or older. The save
				// button is then disabled for 2000 ms to absorb repeated taps.
				if (consentCheckBox.isChecked()) {
					if (!dobEdit.getText().toString().equals("")) {
						if (adultCutoffCalendar.before(selectedDateCalendar)) {
							DialogUtils.showAlert(getActivity(), QCApplication.getInstance().getString(R
											.string.error_txt),
									QCApplication.getInstance().getString(R.string.age_error));
						} else {
							saveButton.setClickable(false);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									saveButton.setClickable(true);
								}
							}, 2000);
							saveProfile();
						}
					} else {
						DialogUtils.showAlert(getActivity(), QCApplication.getInstance().getString(R.string
										.error_txt),
								QCApplication.getInstance().getString(R.string.age_error1));
					}
				} else {
					// Consent unchecked: a birth date is required and must be 13 or older.
					if (!dobEdit.getText().toString().equals("")) {
						if (teenCutoffCalendar.before(selectedDateCalendar)) {
							DialogUtils.showAlert(getActivity(), QCApplication.getInstance().getString(R
											.string.error_txt),
									QCApplication.getInstance().getString(R.string.age_error));
						} else {
							saveProfile();
						}
					} else {
						DialogUtils.showAlert(getActivity(), QCApplication.getInstance().getString(R.string
										.error_txt),
								QCApplication.getInstance().getString(R.string.age_error1));
					}
				}

				// Runs whenever referredOrg is set, whether or not the checks above let
				// saveProfile run.
				if (referredOrg != null) {
					OrganizationDialogs.updateOrganization(referredOrg);
				}

				break;
			case R.id.btn_logout_sup:
				logout();
				break;
			case R.id.cancel_button_supporter:
				if (getActivity() != null) {
					getActivity().finish();
				}
				break;
			case R.id.edt_dob_textview_sup:
				// The picker opens on selectedDateCalendar. Neither back nor an outside touch
				// closes it.
				DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), dateSetListener, selectedDateCalendar.get(Calendar.YEAR), selectedDateCalendar.get(Calendar.MONTH), selectedDateCalendar.get(Calendar.DAY_OF_MONTH));
				dateDialog.setCancelable(false);
				dateDialog.setCanceledOnTouchOutside(false);
				dateDialog.show();
				break;
			case R.id.tv_refer_org_qt:
				// The organization dialog needs a connection; offline only the network error
				// dialog appears.
				if (NetworkUtility.isNetworkConnected(this.getContext())) {

					OrganizationDialogs.showOrganizationDialog(this.getContext(), null, this);

				} else {
					NetworkUtility.showNetworkErrorDialog(this.getContext());
				}
				break;
			case R.id.gender_edt_supporter:

				// Offline, the gender list is not offered. Online, the current text is passed as
				// the preselected choice.
				if (!QCApplication.getInstance().isNetworkConnected()) {
					DialogUtils.hideKeyboard(getActivity(), genderEdit.getWindowToken());
				} else {
					NumberPickerDialog.showSingleChoiceDialog(new WeakReference<>((android.support.v7.app.AppCompatActivity) getActivity())
							, genders, !TextUtils.isEmpty(genderEdit.getText()) ? genderEdit.getText().toString() : null, this);
				}
				break;
			case R.id.ll_password:
			case R.id.password_edit_supporter:
				// Online only. The dialog's button runs validatePasswordChange; on success it
				// calls updatePassword, dismisses the dialog and hides the keyboard after 500 ms.
				// On failure a toast is shown and any field errors set by the checks stay visible.
				if (QCApplication.getInstance().isNetworkConnected()) {
					final EditText oldPassword, newPassword, confirmPassword;
					builder = new android.app.AlertDialog.Builder(getActivity());
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View view1 = inflater.inflate(R.layout.change_password_dialog, null);
					builder.setView(view1);
					oldPassword = (EditText) view1.findViewById(R.id.edt_old_pass);
					newPassword = (EditText) view1.findViewById(R.id.edt_new_pass);
					confirmPassword = (EditText) view1.findViewById(R.id.edt_new_pass_confirm);
					Button updatePassword = (Button) view1.findViewById(R.id.button);
					updatePassword.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (validatePasswordChange(oldPassword, newPassword, confirmPassword)) {
								updatePassword(oldPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString());
								passwordDialog.dismiss();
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
					passwordDialog = builder.create();
					passwordDialog.show();
					GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Change Password Screen");
				} else {
					DialogUtils.hideKeyboard(getActivity(), passwordView.getWindowToken());
				}
				break;
		}
	}

	/**
	 * Editability follows the network state at each resume, not only the network messages. The
	 * photo is also refreshed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setNameEmailEditable(QCApplication.getInstance().isNetworkConnected());
		refreshProfileImage();
	}
}
