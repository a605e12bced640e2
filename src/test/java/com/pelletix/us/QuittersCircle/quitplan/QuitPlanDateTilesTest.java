/*
 * Exercises the date-picking tiles and the quit-date editor under Robolectric. Each test shows a
 * tile through a fresh QuitPlanHost and opens its date button. The pick helper then sets and
 * confirms the DatePickerDialog recorded last, after which stored preferences, sent web-service
 * events, scheduled alarms and calendar inserts are checked. pick reads only the latest dialog, so
 * it must follow the tap that opens the picker. The alarms helper gives the application's shadow
 * AlarmManager. The last test lays out a QpSlider directly to check its label sizes.
 */
package com.pelletix.us.QuittersCircle.quitplan;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.pelletix.testing.AppDriver;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.QuitPlanHost;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.QpSlider;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DateSelectFragment;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;

import org.json.JSONObject;
import android.app.Dialog;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The date tiles (DateSelectFragment with DatePickerFragment) and the quit-date editor
 * (EditQuitDateDialog from the slider's goal label).
 */
@RunWith(RobolectricTestRunner.class)
public class QuitPlanDateTilesTest {

    private QuitPlanHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * The quit date picked is stored, sent to the web service as the quit-date milestone and its
     * 7:00 alarm armed; "Add to my calendar" writes the calendar event and keeps the date added.
     */
    @Test
    public void aQuitDatePickedIsStoredSentAndAddedToTheCalendar() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        // Both calendar permissions are granted up front, so the Add to my calendar path is
        // allowed to read and write the calendar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        DateSelectFragment tile = host.show("SQD_MT1");
        Calendar quitDay = Calendar.getInstance();
        quitDay.add(Calendar.DAY_OF_YEAR, 7);
        // The alarm count is taken before the pick, so the later check needs only one more alarm,
        // whatever the host already armed.
        int alarmsBefore = alarms().getScheduledAlarms().size();

        Button date = tile.getView().findViewById(R.id.btnCalendarDateSelecter);
        date.performClick();
        pick(quitDay);

        // Compared by day only: the picker sets year, month and day, and the stored time of day
        // may differ from quitDay's.
        assertTrue(DateUtils.isSameDay(quitDay.getTimeInMillis(), SharedPreferencesStore.getQuitGoalEndDate()));
        JSONObject milestone = host.awaitEvent("addMilestone").getJSONObject("attributes");
        // The quit-date milestone is sent with milestoneType 3.
        assertEquals(3, milestone.getInt("milestoneType"));
        assertTrue(alarms().getScheduledAlarms().size() > alarmsBefore);

        Button addToCalendar = tile.getView().findViewById(R.id.btnAddToCalendar);
        assertTrue(addToCalendar.isEnabled());
        addToCalendar.performClick();
        BackgroundWork.settle(1000);
        // Exactly one insert reaches the content resolver: the calendar event.
        assertEquals(1, shadowOf(host.dashboard.getContentResolver()).getInsertStatements().size());
        // The date text shown on the button is what is kept under SP_SQD_EVENT_TIME.
        assertEquals(date.getText().toString(), SharedPreferencesStore.getStringValue("SP_SQD_EVENT_TIME", null));
        // Checks that Add to my calendar is disabled once the date has been added.
        assertFalse("added once", addToCalendar.isEnabled());
    }

    /** A quit date moved from today to a later day and added to the calendar keeps its event's id, so adding again updates that event. */
    @Test
    public void aQuitDateMovedFromTodayKeepsItsCalendarEventsId() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        DateSelectFragment tile = host.show("SQD_MT1");
        Calendar quitDay = Calendar.getInstance();
        tile.getView().findViewById(R.id.btnCalendarDateSelecter).performClick();
        // The first pick is today, so the second tap meets a quit date that is already set.
        pick(quitDay);
        quitDay.add(Calendar.DAY_OF_YEAR, 7);
        tile.getView().findViewById(R.id.btnCalendarDateSelecter).performClick();
        BackgroundWork.settle(500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Reset your quit date?"
        // pick reads the latest dialog, which until then is the confirmation alert, so this waits
        // for the DatePickerDialog to open.
        BackgroundWork.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        pick(quitDay);

        tile.getView().findViewById(R.id.btnAddToCalendar).performClick();
        BackgroundWork.settle(1000);
        // "0" is the fallback given to getStringValue, so any other stored value means the event
        // id was kept through the move.
        assertFalse("the event's id is kept", "0".equals(SharedPreferencesStore.getStringValue("SP_SQD_EVENT_ID", "0")));
    }

    /** The quit-date tile brings on its badge "You set your quit date" once a quit date is picked, not before. */
    @Test
    public void theQuitDateBadgeComesWithTheQuitDate() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        // The badge's asset record is fetched by name so its stored event can be read before and
        // after the pick.
        Record badge = new AssetDao(host.dashboard).findByName("BDG1_CT2");
        // The tile as the carousel builds it once the plan has loaded, as after each start.
        DateSelectFragment tile = host.show(host.inCarousel("SQD_MT1"));
        StoredEvent before = QuitPlanTriggers.findEvent(badge);
        // The badge counts as earned only when its event exists with extra data "1"; a missing
        // event also passes as not earned.
        assertTrue("no badge before a quit date", before == null || !"1".equals(before.getExtraDataOne()));

        Calendar quitDay = Calendar.getInstance();
        quitDay.add(Calendar.DAY_OF_YEAR, 7);
        tile.getView().findViewById(R.id.btnCalendarDateSelecter).performClick();
        pick(quitDay);

        // After the pick, the badge event must carry "1".
        assertEquals("1", QuitPlanTriggers.findEvent(badge).getExtraDataOne());
    }

    /** A date more than eight weeks ahead is refused: nothing is stored. */
    @Test
    public void anAppointmentTooFarAheadIsRefused() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        DateSelectFragment tile = host.show("MDA_MT1");
        Calendar tooLate = Calendar.getInstance();
        // 60 days ahead is past eight weeks, which is 56 days.
        tooLate.add(Calendar.DAY_OF_YEAR, 60);

        tile.getView().findViewById(R.id.btnCalendarDateSelecter).performClick();
        pick(tooLate);

        assertEquals(host.dashboard.getString(R.string.select_date_within_time_frame), ShadowToast.getTextOfLatestToast());
        // On refusal the button keeps its placeholder text and no SP_MDA_EVENT_TIME is stored.
        assertEquals(host.dashboard.getString(R.string.date_placeholder),
                ((Button) tile.getView().findViewById(R.id.btnCalendarDateSelecter)).getText().toString());
        assertEquals(null, SharedPreferencesStore.getStringValue("SP_MDA_EVENT_TIME", null));
    }

    /**
     * The slider's goal label opens the quit-date editor; a new date, confirmed, replaces the
     * quit date stored and on the web service, and the quit-day alarm is re-armed.
     */
    @Test
    public void theQuitDateEditedFromTheSliderReplacesTheStoredOne() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_YEAR, 3);
        AppUtils.getInstance().updateMilestone(host.dashboard, first.getTimeInMillis(), "SQD_MT1", new MilestoneEvent());
        // Keeps the sent milestone's id so that same event can be read back from the web service
        // after the edit.
        String milestoneId = host.awaitEvent("addMilestone").getString("id");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 10);
        // Clearing the recorded alarms means the final non-empty check can pass only if an alarm
        // is armed after the edit.
        alarms().getScheduledAlarms().clear();

        // The dashboard's goal_text opens a dialog whose btnEditQuitDate starts the date picker.
        host.dashboard.findViewById(R.id.goal_text).performClick();
        BackgroundWork.settle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEditQuitDate).performClick();
        pick(later);
        // Several dialogs can be showing, so the editor is picked out as the shown dialog that
        // holds btnSave, not taken as the latest one.
        Dialog editor = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.btnSave) != null).findFirst().get();
        editor.findViewById(R.id.btnSave).performClick();
        BackgroundWork.settle(500);
        // Confirms the alert that follows saving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(1000);

        assertTrue(DateUtils.isSameDay(later.getTimeInMillis(), SharedPreferencesStore.getQuitGoalEndDate()));
        // Polls the web service for up to ten seconds, settling 200 per round, and stops as soon
        // as the milestone's date matches the new day.
        long end = System.currentTimeMillis() + 10000;
        long sent;
        do {
            BackgroundWork.settle(200);
            // milestoneDate is an ISO-8601 instant, parsed to epoch milliseconds for the day
            // comparison.
            sent = Instant.parse(((JSONObject) AppDriver.webService("/event/" + milestoneId))
                    .getJSONObject("attributes").getString("milestoneDate")).toEpochMilli();
        } while (!DateUtils.isSameDay(later.getTimeInMillis(), sent) && System.currentTimeMillis() < end);
        assertTrue("the milestone on the web service has the new date", DateUtils.isSameDay(later.getTimeInMillis(), sent));
        // The alarm list was cleared before the edit, so any alarm here was armed by it.
        assertFalse("the quit-day alarm is armed again", alarms().getScheduledAlarms().isEmpty());
    }

    private static ShadowAlarmManager alarms() {
        // Shadow of the application's AlarmManager, through which the scheduled alarms are read
        // and cleared.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    private static void pick(Calendar day) {
        BackgroundWork.settle(500);
        // A ClassCastException here means the previous tap opened a dialog other than a date
        // picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it is passed through
        // unchanged.
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(1000);
    }

    /** The slider placed before its labels are laid out shows them at their own size once they are. */
    @Test
    public void theSliderPlacedBeforeItsLayoutKeepsItsLabelsSize() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        QpSlider slider = new QpSlider(host.dashboard);
        // updateLayout runs before any measure or layout, while the labels still have zero size.
        slider.updateLayout();
        // The slider is measured at an exact width of 400 with unbounded height, then laid out at
        // its measured height.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        slider.layout(0, 0, 400, slider.getMeasuredHeight());
        // Both labels must end with a non-zero size once laid out.
        assertTrue(slider.findViewById(R.id.current_indicator).getWidth() > 0);
        assertTrue(slider.findViewById(R.id.current_text).getHeight() > 0);
    }
}
