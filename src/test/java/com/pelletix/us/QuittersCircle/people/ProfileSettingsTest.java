/*
 * Drives the quitter and supporter profile screens under Robolectric and checks each change
 * against the reopened screen, the device's storage (PersonTable, PersonManager, preferences,
 * LocalAccounts) and what the web service returns through StandIn. Every test first registers a
 * person with People.register and then signs in through signInWithBirthday or People.signIn. So a
 * current, stored person whose password is Secret#123 exists before any screen is built. Screens
 * save on background work, so each assertion on remote state is polled through BackgroundWork
 * until it holds. The private helpers fill the password dialog, check masking, find the reminder
 * alarm and sign in with a fixed birth date.
 */
package com.pelletix.us.QuittersCircle.people;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.janrain.android.a.LocalAccounts;
import com.pelletix.testing.AppDriver;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.StandIn;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.HCPConnectActivity;
import com.pelletix.us.QuittersCircle.activities.TermsPrivacyActivity;
import com.pelletix.us.QuittersCircle.activities.UserProfileQuitterSettingsActivity;
import com.pelletix.us.QuittersCircle.activities.UserProfileSupporterSettingActivity;
import com.pelletix.us.QuittersCircle.database.DataSyncIntentService;
import com.pelletix.us.QuittersCircle.database.event.SyncTable;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quitter's profile and settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * Saves a new first name, then checks it three ways: on the web service, in a freshly built
     * screen, and in the device's person table.
     */
    @Test
    public void aChangedFirstNameIsShownAfterReopeningAndIsOnTheWebService() throws Exception {
        String id = People.register("Quinn", true);
        // The registered id is signed in under the first name Quinn whatever name was registered,
        // so only the id ties the two together.
        signInWithBirthday(id);

        // setup() takes the activity through create, start and resume, so its fields are already
        // filled from the current person before the new name is typed over them.
        ActivityController<UserProfileQuitterSettingsActivity> settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup();
        ((EditText) settings.get().findViewById(R.id.first_name_edt)).setText("Quincy");
        settings.get().findViewById(R.id.btn_save).performClick();
        // The save completes in the background, so the web service's person record is polled until
        // it holds the new name in quotes; the quotes match it as a whole JSON string value, not
        // as the start of a longer name.
        BackgroundWork.waitFor(() -> StandIn.call("GET", "/person/" + id, null).contains("\"Quincy\""));
        assertTrue(settings.get().isFinishing());
        // The first screen is torn down completely before the second is built, so the reopened
        // screen can only get the name from storage.
        settings.pause().stop().destroy();

        UserProfileQuitterSettingsActivity reopened = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        assertEquals("Quincy", ((EditText) reopened.findViewById(R.id.first_name_edt)).getText().toString());
        // The id is the registered one, showing the rename updated the existing row rather than
        // adding a person.
        assertEquals("Quincy", new PersonTable(reopened).findPerson(id).getFirstName());
    }

    /**
     * Edits the birth date while offline, so the change must wait in the sync queue and reach the
     * web service only when the sync service runs.
     */
    @Test
    public void aBirthDateChangedOfflineIsOnTheWebServiceOnceTheQueueIsSent() throws Exception {
        String id = People.register("Olive", true);
        signInWithBirthday(id);
        QCApplication app = (QCApplication) RuntimeEnvironment.getApplication();
        // With the application's network state set to not connected, the save is expected to queue
        // a sync event instead of calling the web service.
        app.networkState = NetworkUtility.NetworkState.NotConnected;

        AppDriver settings = AppDriver.open(new Intent(app, UserProfileQuitterSettingsActivity.class));
        settings.tap(R.id.edt_dob_quitter);
        ((DatePicker) settings.shown(v -> v instanceof DatePicker)).updateDate(1979, Calendar.MARCH, 2);
        settings.tap("\"OK\"").tap(R.id.btn_save);
        // The screen is closed only once the sync table holds at least one event, which proves the
        // change was queued before the connection comes back.
        BackgroundWork.waitFor(() -> !new SyncTable(app).getEvents().isEmpty());
        settings.close();

        app.networkState = NetworkUtility.NetworkState.Connected;
        // Reconnecting alone is not relied on; the sync service is started explicitly so the
        // queued event is sent.
        DataSyncIntentService.start(app, new Intent(app, DataSyncIntentService.class));
        // An empty sync table means every queued event was sent and removed.
        BackgroundWork.waitFor(() -> new SyncTable(app).getEvents().isEmpty());
        // The web service keeps the birthday in the "MMMM dd, yyyy" form also used by
        // signInWithBirthday, so the date picked above reads "March 02, 1979".
        assertEquals("March 02, 1979", new JSONObject(StandIn.call("GET", "/person/" + id, null)).getJSONObject("attributes").optString("birthday"));
    }

    @Test
    public void aChangedReminderTimeReArmsItsAlarmAtThatTime() throws Exception {
        signInWithBirthday(People.register("Rita", true));
        // The check-in state is written to preferences before the settings screen is built, so it
        // is already in place when the screen reads its preferences.
        new SharedPreferencesStore(RuntimeEnvironment.getApplication()).setCheckInState(true);

        UserProfileQuitterSettingsActivity settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.start_at_edt).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's positive button commits 06:45; the time is not stored by updateTime alone.
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.btn_save).performClick();

        // The expected trigger is rebuilt the same way: today at 06:45:00.000, with seconds and
        // milliseconds cleared so it can be compared exactly.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 6);
        next.set(Calendar.MINUTE, 45);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If 06:45 today has passed, the next alarm is tomorrow. For example, a run at 09:00
        // expects 06:45 the next day, while a run at 05:00 expects 06:45 the same day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(android.content.Context.ALARM_SERVICE));
        // The alarm is armed after the save returns, so the scheduled alarms are polled until the
        // one found by morningAlarmAt matches the expected time exactly.
        BackgroundWork.waitFor(() -> morningAlarmAt(alarms) == next.getTimeInMillis());
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndTheRightOneChangesItOnJanrain() throws Exception {
        String id = People.register("Pat", true);
        signInWithBirthday(id);
        UserProfileQuitterSettingsActivity settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        // People.signIn stored Secret#123 as the password, which is what assertMasked expects the
        // field to hold.
        assertMasked(settings.findViewById(R.id.password_edt));

        // A wrong current password leaves the dialog open, puts an error on the old-password field
        // and shows the update-failed toast; all three are checked before the dialog is dismissed.
        Dialog dialog = changePassword(settings, "Wrong#123", "Newpass#456");
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.incorrect_password),
                String.valueOf(((EditText) dialog.findViewById(R.id.edt_old_pass)).getError()));
        assertEquals(settings.getString(R.string.profile_update_failed), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        // Secret#123 is the password People.signIn gave the account, so this change should go
        // through.
        changePassword(settings, "Secret#123", "Newpass#456");
        BackgroundWork.waitFor(() -> settings.getString(R.string.password_changed_message).equals(ShadowToast.getTextOfLatestToast()));
        // The account is checked through People.janrainSignIn: the new password must sign in and
        // the old one must now fail.
        assertTrue(People.janrainSignIn(id + "@example.com", "Newpass#456"));
        assertFalse(People.janrainSignIn(id + "@example.com", "Secret#123"));
    }

    @Test
    public void savingWithNoStoredPasswordKeepsThePlaceholderOutOfTheProfile() throws Exception {
        signInWithBirthday(People.register("Nell", true));
        // The current person's stored password is emptied in memory, and the device is put offline
        // so the save cannot reach the web service.
        PersonManager.getInstance().getCurrentPerson().setPassword("");
        ((QCApplication) RuntimeEnvironment.getApplication()).networkState = NetworkUtility.NetworkState.NotConnected;
        UserProfileQuitterSettingsActivity settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_save).performClick();
        // Saving finishes the screen even offline; the wait is on that, not on any remote change.
        BackgroundWork.waitFor(settings::isFinishing);
        // The stored password must still be empty after saving, so nothing from the password field
        // was written into the person.
        assertEquals("", PersonManager.getInstance().getCurrentPerson().getPassword());
    }

    /**
     * Changing a supporter into a quitter goes through the terms screen, and only after its
     * acceptance does the web service show the person as a quitter.
     */
    @Test
    public void aSupporterWhoBecomesAQuitterIsAQuitterOnTheWebService() throws Exception {
        String id = People.register("Sara", false);
        // The three-argument overload is needed here; the one-argument form always signs in as a
        // quitter.
        signInWithBirthday(id, "Sara", false);

        UserProfileSupporterSettingActivity profile = Robolectric.buildActivity(UserProfileSupporterSettingActivity.class).setup().get();
        assertMasked(profile.findViewById(R.id.password_edit_supporter));
        profile.findViewById(R.id.checkBox_supporter).performClick();
        profile.findViewById(R.id.btn_registrationDetails_save).performClick();
        // Saving starts TermsPrivacyActivity, and that start is only recorded on the application,
        // so it is read from there after a short settle.
        BackgroundWork.settle(1000);
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TermsPrivacyActivity.class.getName(), terms.getComponent().getClassName());

        // The recorded intent is handed to the new activity so it gets the same extras the app
        // sent.
        TermsPrivacyActivity accept = Robolectric.buildActivity(TermsPrivacyActivity.class, terms).setup().get();
        accept.findViewById(R.id.accept_terms_checkBox).performClick();
        accept.findViewById(R.id.age_declaration_checkBox).performClick();
        accept.findViewById(R.id.btn_done).performClick();
        // The remote isQuitter flag is awaited first, then the screen's finishing, and only then
        // the local flag on the current person.
        BackgroundWork.waitFor(() -> new JSONObject(StandIn.call("GET", "/person/" + id, null)).getJSONObject("attributes").optBoolean("isQuitter"));
        BackgroundWork.waitFor(accept::isFinishing);
        assertTrue(PersonManager.getInstance().getCurrentPerson().isQuitterFlag());
    }

    @Test
    public void aTeenSupporterWhoSavesTheProfileKeepsTheParentalConsentOnJanrain() throws Exception {
        String id = People.register("Tess", false);
        // The birth date is set 15 years back from today, making the supporter a teen whatever day
        // the test runs.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -15);
        Person me = People.signIn(id, "Tess", false);
        // The date is written in the "MMMM dd, yyyy" form used elsewhere in this file and saved,
        // so the supporter screen reads it as the person's birthday.
        me.setDateOfBirth(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(born.getTime()));
        PersonManager.getInstance().savePerson(me);

        UserProfileSupporterSettingActivity profile = Robolectric.buildActivity(UserProfileSupporterSettingActivity.class).setup().get();
        profile.findViewById(R.id.btn_registrationDetails_save).performClick();
        BackgroundWork.waitFor(profile::isFinishing);
        // The Janrain record for the account must still carry isParentalConsentGranted as true
        // after the profile is saved.
        assertTrue(LocalAccounts.findByEmail(id + "@example.com").getJSONObject("record")
                .getJSONObject("quittersCircle").optBoolean("isParentalConsentGranted"));
    }

    /**
     * Picks an image from the gallery after granting storage permission and checks that saving
     * uploads it and keeps a local copy.
     */
    @Test
    public void aPhotoFromTheGalleryIsUploadedOnSave() throws Exception {
        String id = People.register("Phil", true);
        signInWithBirthday(id);
        Application app = RuntimeEnvironment.getApplication();
        // A chooser intent is built only to get its action. An activity with a default-category
        // filter for that action is then registered, so the app's implicit chooser start can
        // resolve under Robolectric.
        Intent chooser = Intent.createChooser(new Intent(), "");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "Chooser"));
        IntentFilter chooses = new IntentFilter(chooser.getAction());
        chooses.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("android", "Chooser"), chooses);
        // A real 40 by 30 PNG file is written so the picked image can be decoded and uploaded.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        UserProfileQuitterSettingsActivity settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.edit_photo).performClick();
        // The first tap on the photo only asks for permission; no picker starts until a result
        // arrives.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        // The permission result is delivered straight to the activity as a grant of storage write
        // access.
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Item index 1 of the source dialog is the entry that, as the next lines check, starts a
        // chooser wrapping an ACTION_GET_CONTENT intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked file's URI is returned as the gallery's result, as if the user had chosen it.
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settings.findViewById(R.id.btn_save).performClick();

        // The upload is confirmed by the person's profilePhotoURL on the web service pointing
        // under the service's files path.
        BackgroundWork.waitFor(() -> new JSONObject(StandIn.call("GET", "/person/" + id, null)).getJSONObject("attributes")
                .optString("profilePhotoURL").startsWith("https://localhost:8443/files/"));
        assertTrue(ProfileImageHelper.hasProfilePhoto(app));
    }

    /**
     * Enters a referring organisation id, saves it, and checks that it is kept and that it selects
     * the telehealth page, where a full-screen video changes orientation and hides the check-in
     * button.
     */
    @Test
    public void aReferringOrganisationIsSavedAndChoosesTheTelehealthPageWhereVideosPlayFullScreen() throws Exception {
        String id = People.register("Olga", true);
        signInWithBirthday(id);
        UserProfileQuitterSettingsActivity settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_refer_org_qt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_alert_editable_field)).setText("lakeside01");
        dialog.findViewById(R.id.btn_done).performClick();
        // The field shows the looked-up organisation name, not the typed id, once the lookup has
        // returned.
        BackgroundWork.waitFor(() -> "Lakeside Health Clinic".equals(((EditText) settings.findViewById(R.id.tv_refer_org_qt)).getText().toString()));
        settings.findViewById(R.id.btn_save).performClick();

        // The web service keeps the id, not the name, as organizationId.
        BackgroundWork.waitFor(() -> "lakeside01".equals(new JSONObject(StandIn.call("GET", "/person/" + id, null)).getJSONObject("attributes").optString("organizationId")));
        // The screen's result intent carries KEY_IS_PROVIDER as 1 once an organisation is saved;
        // -1 is the default used when the extra is missing.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("KEY_IS_PROVIDER", -1));
        // Reopened, the stored organisation is shown and refreshed, not asked for again.
        UserProfileQuitterSettingsActivity reopened = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        // Time is given for the reopened screen to refresh the organisation name in the
        // background.
        BackgroundWork.settle(1000);
        assertEquals("Lakeside Health Clinic", ((EditText) reopened.findViewById(R.id.tv_refer_org_qt)).getText().toString());
        // The latest dialog is still the one from the first screen, so it not showing means the
        // reopened screen opened no new prompt for the organisation.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        HCPConnectActivity doctor = Robolectric.buildActivity(HCPConnectActivity.class).setup().get();
        WebView page = doctor.findViewById(R.id.wbv_telehealth);
        // With an organisation saved, HCPConnectActivity loads the telehealthAlternative page from
        // the app's assets.
        assertEquals("file:///android_asset/telehealthAlternative.html", shadowOf(page).getLastLoadedUrl());
        // A video played full screen unlocks rotation and hides the check-in button, until it ends.
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(doctor), () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, doctor.getRequestedOrientation());
        assertEquals(View.INVISIBLE, doctor.findViewById(R.id.fab).getVisibility());
        shadowOf(page).getWebChromeClient().onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, doctor.getRequestedOrientation());
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.fab).getVisibility());
    }

    /**
     * Opens the change-password dialog from the password field, fills the old password and the new
     * one twice, and submits. Each half-second settle lets the dialog appear and then lets the
     * answer come back before the caller checks the dialog or toast. The dialog is returned so the
     * caller can read field errors or dismiss it.
     */
    private static Dialog changePassword(UserProfileQuitterSettingsActivity settings, String old, String changed) {
        settings.findViewById(R.id.password_edt).performClick();
        BackgroundWork.settle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_old_pass)).setText(old);
        ((EditText) dialog.findViewById(R.id.edt_new_pass)).setText(changed);
        ((EditText) dialog.findViewById(R.id.edt_new_pass_confirm)).setText(changed);
        dialog.findViewById(R.id.button).performClick();
        BackgroundWork.settle(500);
        return dialog;
    }

    /** The password field holds the password but shows it masked. */
    private static void assertMasked(TextView field) {
        // Secret#123 is the password set by People.signIn, so this holds only after that sign-in.
        assertEquals("Secret#123", field.getText().toString());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The transformed text is what the user sees; it must not contain any part of the
        // password.
        assertFalse(field.getTransformationMethod().getTransformation(field.getText(), field).toString().contains("Secret"));
    }

    /**
     * Scans the scheduled alarms for the one whose PendingIntent has request code 3051 and returns
     * its trigger time. It returns -1 when no such alarm exists yet, which never equals a real
     * time, so a waiting caller keeps polling.
     */
    private static long morningAlarmAt(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == 3051) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }

    /**
     * Defaults to a quitter named Quinn, the form most tests here use.
     */
    private static void signInWithBirthday(String id) throws Exception {
        signInWithBirthday(id, "Quinn", true);
    }

    /**
     * Signs in, then sets a fixed birth date and saves the person through PersonManager, so the
     * profile screens find a stored birth date.
     */
    private static void signInWithBirthday(String id, String firstName, boolean quitter) throws Exception {
        Person me = People.signIn(id, firstName, quitter);
        me.setDateOfBirth("March 02, 1980");
        PersonManager.getInstance().savePerson(me);
    }
}
