package com.pelletix.us.QuittersCircle.people;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.UserProfileQuitterSettingsActivity;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 20: a quitter's profile and settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @Test
    public void aChangedFirstNameIsShownAfterReopeningAndIsOnTheWebService() throws Exception {
        String id = People.register("Quinn", true);
        signInWithBirthday(id);

        ActivityController<UserProfileQuitterSettingsActivity> settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup();
        ((EditText) settings.get().findViewById(R.id.first_name_edt)).setText("Quincy");
        settings.get().findViewById(R.id.btn_save).performClick();
        People.waitFor(() -> People.call("GET", "/person/" + id, null).contains("\"Quincy\""));
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();

        UserProfileQuitterSettingsActivity reopened = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        assertEquals("Quincy", ((EditText) reopened.findViewById(R.id.first_name_edt)).getText().toString());
    }

    @Test
    public void aChangedReminderTimeReArmsItsAlarmAtThatTime() throws Exception {
        signInWithBirthday(People.register("Rita", true));
        new SharedPreferencesStore(RuntimeEnvironment.getApplication()).setCheckInState(true);

        UserProfileQuitterSettingsActivity settings = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.start_at_edt).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.btn_save).performClick();

        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 6);
        next.set(Calendar.MINUTE, 45);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(android.content.Context.ALARM_SERVICE));
        People.waitFor(() -> morningAlarmAt(alarms) == next.getTimeInMillis());
    }

    private static long morningAlarmAt(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == 3051) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }

    private static Person signInWithBirthday(String id) throws Exception {
        Person me = People.signIn(id, "Quinn", true);
        me.setDateOfBirth("March 02, 1980");
        PersonManager.getInstance().savePerson(me);
        return me;
    }
}
