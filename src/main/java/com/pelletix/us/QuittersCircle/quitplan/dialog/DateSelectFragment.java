/*
 * Lets the user pick and keep a date for one plan tile, then copy it into the device calendar as
 * an event. Tapping the date button opens DatePickerFragment. onDateSet checks the date's range,
 * shows it on the button and stores the picked year, month, day and millis in fields. It then
 * calls saveSelectedDate, which writes the tile's milestone or trigger time and re-arms alarms,
 * and syncCalendarEvents, which tells the listener about dependent tiles. Tapping add-to-calendar
 * checks network and calendar permissions, then saveAndScheduleReminder inserts or updates a
 * calendar event and the button text is kept in shared preferences. That stored text is compared
 * with the button text to decide whether add-to-calendar stays enabled.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.pfizerdefaultmodule.fragment.AlertDialogFragment;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.calendar.CalendarEventHelper;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.controller.AccomplishmentTrigger;
import com.pelletix.us.QuittersCircle.quitplan.controller.DocAppointmentAlarm;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date-picking tile for the plan screens SQD_MT1, DOC5_MT1, MDA_MT1, DOC3_MT1 and DOC4_MT1. Nearly
 * every step branches on getRecord().getName(), and a name outside this set falls through most
 * switches and does nothing.
 */
public class DateSelectFragment extends TileFragment<MT1Screen> implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener, ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * The button text and the stored event-time strings are parsed back to millis with this
     * pattern. A failed parse of the button text falls back to the current time, and a failed
     * parse of a stored string leaves 0.
     */
    private final String datePattern = "MMM dd , yyyy";
    /**
     * Set by casting getActivity() in inflateContent, so the host must be a BaseActivity.
     * addToCalendar and onRequestPermissionsResult dereference it and therefore only work after
     * inflateContent has run.
     */
    private BaseActivity hostActivity;
    /**
     * This holds the millis of the date shown on the button. A value of 0 means it has not been parsed
     * yet, so saveAndScheduleReminder fills it lazily.
     */
    private long displayedDateMillis;
    /**
     * Use -1 to mean no date. The month is zero-based, as in Calendar.MONTH. inflateContent fills
     * these from the button text and onDateSet fills them from the picker. addToCalendar does
     * nothing until all three differ from -1.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;
    private Button addToCalendarButton;
    private Button dateButton;
    /**
     * Registered with the local broadcast manager in inflateContent and unregistered in
     * onDestroyView, so each created view has exactly one registration.
     */
    private DateSelectFragment.QuitDateChangeReceiver quitDateReceiver;
    /**
     * Set only in onDateSet. The Calendar it comes from keeps the current time of day, so this is
     * the picked day at the time the user tapped, not midnight. Until the first pick it stays 0.
     */
    private long selectedMillis;

    /**
     * Returns 1 when READ_CALENDAR is not granted or the provider gives no rows. Otherwise it
     * returns the first row whose IS_PRIMARY is "1", or the last row's id if no row is primary.
     * For example, rows (3, "0") and (7, "0") give 7, while rows (3, "1") and (7, "0") give 3,
     * because the scan stops at the primary row.
     */
    private long findWritableCalendarId(Activity context) {
        long result = 1;//Default calendar Id

        ContentResolver contentResolver = context.getContentResolver();

        // Run query
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.Calendars.IS_PRIMARY
        };
        // The provider query below needs READ_CALENDAR. Without it the query would throw a
        // SecurityException, so the default id is returned instead.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        Cursor cur = contentResolver.query(uri, projection, null, null, null);

        // Use the primary calendar, or else the last one listed
        if (cur != null) {
            try {
            if (cur.moveToFirst()) {
                do {
                    // These indexes follow the projection order: 0 is _ID, 2 is
                    // CALENDAR_DISPLAY_NAME and 4 is IS_PRIMARY.
                    String calName = cur.getString(2);
                    long calId = cur.getLong(0);
                    String isPrimary = cur.getString(4);
                    if (isPrimary.equals("1")) {
                        result = calId;
                        break;
                    } else {
                        Log.e("Calendar Id : ", calId + " : " + calName + " : " + isPrimary);
                        result = calId;
                    }
                }
                while (cur.moveToNext());
            }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                cur.close();
            }
        }

        // The result goes through an int cast before being widened back to the long return type.
        return (int) result;

    }


    /**
     * Called from onDateSet only after selectedYear, selectedMonth, selectedDay and selectedMillis
     * hold the new pick. Milestone writes use selectedMillis, and alarms use the three separate
     * fields.
     */
    private void saveSelectedDate(Calendar selectedDate) {
        MilestoneEvent quitDateEvent = new MilestoneEvent();
        DocAppointmentAlarm alaram;
        switch (getRecord().getName()) {
            // A quit-date reset keeps the existing milestone's original set-on time: its sent
            // time, or its created timestamp when sent time is 0. For example, sent 0 and created
            // 1000 gives sent time 1000, and 1000 is stored as the initial set-on time. With no
            // milestone yet, the sent time is now.
            case "SQD_MT1":
                QCEvent currentQuitDateMilestoneEvent = AppUtils.getMilestone(MilestoneType.QuitDate);
                if (currentQuitDateMilestoneEvent != null) {
                    long quitDateTime = 0;
                    if (currentQuitDateMilestoneEvent.getSentTime() == 0) {
                        quitDateTime = currentQuitDateMilestoneEvent.getCreatedTimestamp();
                    } else {
                        quitDateTime = currentQuitDateMilestoneEvent.getSentTime();
                    }
                    quitDateEvent.setSentTime(quitDateTime);
                    SharedPreferencesStore.setInitialQuitDateSetOn(quitDateEvent.getSentTime());
                } else {
                    quitDateEvent.setSentTime(DateUtils.getNowMillis());
                }
                // After the new quit date is written, smoke metrics are reset. The listener then
                // gets onLoaded and, if a record is present, onDetailsChanged with the tile as a
                // PlanTile.
                SharedPreferencesStore.setLetsDoItTapped(0);
                AppUtils.getInstance().updateMilestone(QCApplication.getInstance(),selectedMillis, getRecord().getName(), quitDateEvent);
                new SmokeMetricsTable(getContext()).resetValue();
                if (getListener() != null)
                    getListener().onLoaded();
                GAUtil.getInstance(QCApplication.getInstance()).sendEvent(Category.SET_QUIT_DATE, Action.QUIT_PLAN_ACTIVITY, Label.SQD_DONE.getText());
                GAUtil.getInstance(QCApplication.getInstance()).sendInternalEvent(Category.SET_QUIT_DATE, Action.QUIT_PLAN_ACTIVITY, Label.SQD_DONE.getText(), screenName);
                if (getListener() != null && getRecord() != null)
                    getListener().onDetailsChanged(getRecord().contentAs(PlanTile.class));

                // The accomplishment trigger is built from the separate day fields, not from
                // selectedMillis. It is cancelled and then scheduled again on every pick of this
                // tile.
                AccomplishmentTrigger unlockAlarm = new AccomplishmentTrigger(QCApplication.getInstance(), selectedYear,
                        selectedMonth, selectedDay);
                unlockAlarm.cancel();
                unlockAlarm.schedule();
                break;
            // The doctor-appointment milestone is only written here when the MDA_MT1 tile's stored
            // state carries the flag "1". The tile's own event time is always written, the pending
            // DOC1_MT2 event is reset, and the appointment alarm is re-armed.
            case "DOC5_MT1":
                quitDateEvent.setSentTime(DateUtils.getNowMillis());
                QuitPlanTriggers.setEventTime(getRecord(), selectedDate.getTimeInMillis());
                AssetDao assetDao = new AssetDao(QCApplication.getInstance());
                Record record = assetDao.findByName("MDA_MT1");
                if (record != null) {
                    EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
                    StoredEvent storedEvent = eventDatabase.getTileState(record.getId());
                    // An extraDataOne of "1" is the state flag this fragment tests before it uses
                    // any stored tile state.
                    if (storedEvent != null && storedEvent.getExtraDataOne().equals(String.valueOf(1))) {
                        AppUtils.getInstance().updateMilestone(QCApplication.getInstance(),selectedMillis, getRecord().getName(), quitDateEvent);
                    }
                }

                QuitPlanTriggers.resetPendingEvent("DOC1_MT2");

                alaram = new DocAppointmentAlarm(QCApplication.getInstance(), selectedYear,
                        selectedMonth, selectedDay);
                alaram.cancel();
                alaram.schedule();
                break;
            // The mirror case checks the DOC5_MT1 tile's flag. When that flag is set, the
            // milestone is written once here while the event's sent time is still unset. It is
            // written again below, unconditionally, after the sent time becomes now.
            case "MDA_MT1":
                AssetDao assetdao = new AssetDao(QCApplication.getInstance());
                Record r = assetdao.findByName("DOC5_MT1");
                if (r != null) {
                    EventDatabase ed = new EventDatabase(QCApplication.getInstance());
                    StoredEvent se = ed.getTileState(r.getId());
                    if (se != null && se.getExtraDataOne().equals(String.valueOf(1))) {
                        AppUtils.getInstance().updateMilestone(QCApplication.getInstance(),selectedMillis, "MDA_MT1", quitDateEvent);
                    }
                }

                quitDateEvent.setSentTime(DateUtils.getNowMillis());
                AppUtils.getInstance().updateMilestone(QCApplication.getInstance(),selectedMillis, getRecord().getName(), quitDateEvent);
                QuitPlanTriggers.resetPendingEvent("DOC1_MT2");

                alaram = new DocAppointmentAlarm(QCApplication.getInstance(), selectedYear,
                        selectedMonth, selectedDay);
                alaram.cancel();
                alaram.schedule();
                break;
            // These two tiles only record the event time on their trigger. They write no milestone
            // and schedule no alarm.
            case "DOC3_MT1":
                QuitPlanTriggers.setEventTime(getRecord(), selectedDate.getTimeInMillis());
                break;
            case "DOC4_MT1":
                QuitPlanTriggers.setEventTime(getRecord(), selectedDate.getTimeInMillis());
                break;
            default:
                break;
        }
    }

    /**
     * Returns early if the listener, the screen or its dependent tile ids are null. In a pending
     * sync it notifies the listener for CT2 tiles, and for RQD_CT1 when the selected date is
     * before today. Otherwise it saves the CT2 tiles as current.
     */
    private void syncCalendarEvents(boolean isPendingSync) {
        if (getListener() == null || getScreen() == null ||
                getScreen().getDependentTileIds() == null)
            return;
        // Loads the Record for each dependent tile id of the screen, in the order TriggerManager
        // returns them.
        ArrayList<Record> calendarTiles = TriggerManager.getInstance().loadTiles(getScreen().getDependentTileIds());

        if (isPendingSync) {
            for (Record tile : calendarTiles) {
                StoredEvent pendingEvent = QuitPlanTriggers.findEvent(tile);
                // CT2 tiles are matched by description and RQD_CT1 by name. A tile that matches
                // both can cause two onItemUpdated calls in the same loop pass.
                if (tile.getDescription().equalsIgnoreCase("CT2")) {
                    getListener().onItemUpdated(getRecord(), tile.getName());
                }
                if (tile.getName().equalsIgnoreCase("RQD_CT1")) {
                    // A pending event flagged "1" skips RQD_CT1. With no pick yet, selectedMillis
                    // is 0, and 0 is earlier than any start of day. So the posted call from
                    // inflateContent notifies RQD_CT1 whenever its event is unflagged.
                    if (pendingEvent != null && Integer.parseInt(pendingEvent.getExtraDataOne()) == 1) {
                        continue;
                    }
                    if (selectedMillis < DateUtils.startOfDay(DateUtils.getNowMillis())) {
                        getListener().onItemUpdated(getRecord(), tile.getName());
                    }
                }
            }
        } else {
            // Outside a pending sync the listener is not called. Only CT2 tiles are saved as
            // current.
            for (Record tile : calendarTiles) {
                if (tile.getDescription().equalsIgnoreCase("CT2")) {
                    TriggerManager.getInstance().saveCurrentTile(tile.getId());
                }
            }
        }
    }

    /**
     * Returns true when no text is stored for the tile or the stored text differs, ignoring case,
     * from readText. It returns false when they match or the tile name is unknown. DOC5_MT1 and
     * MDA_MT1 share one key, so saving either tile affects the other's result.
     */
    private boolean isEventTimeChanged(String tileName, String readText) {
        String datePickerText = "";
        switch (tileName) {
            case "DOC5_MT1":
            case "MDA_MT1":
                datePickerText = SharedPreferencesStore.getStringValue("SP_MDA_EVENT_TIME", (String) null);
                return TextUtils.isEmpty(datePickerText) || !readText.equalsIgnoreCase(datePickerText);
            case "SQD_MT1":
                datePickerText = SharedPreferencesStore.getStringValue("SP_SQD_EVENT_TIME", (String) null);
                return TextUtils.isEmpty(datePickerText) || !readText.equalsIgnoreCase(datePickerText);
            case "DOC4_MT1":
                datePickerText = SharedPreferencesStore.getStringValue("SP_DOC4_EVENT_TIME", (String) null);
                return TextUtils.isEmpty(datePickerText) || !readText.equalsIgnoreCase(datePickerText);
            case "DOC3_MT1":
                datePickerText = SharedPreferencesStore.getStringValue("SP_DOC3_EVENT_TIME", (String) null);
                return TextUtils.isEmpty(datePickerText) || !readText.equalsIgnoreCase(datePickerText);
        }
        return false;
    }

    /**
     * Parses the tile's event label with a pattern whose 'Z' is a quoted literal, so the time is
     * read in the default time zone, not UTC. A null label or a parse failure returns the
     * placeholder string instead of a date.
     */
    private String formatQuitDate(Record eventTile) {
        Date quitDate = null;
        try {
            if (QuitPlanTriggers.getEventLabel(eventTile) != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                quitDate = formatter.parse(QuitPlanTriggers.getEventLabel(eventTile));
            }
        } catch (ParseException e) {
        }
        if (quitDate != null) {
            return com.pelletix.us.QuittersCircle.Utils.DateUtils.formatDisplayDate(quitDate.getTime());
        }

        return getString(R.string.date_placeholder);
    }

    private void saveAndScheduleReminder(String tileName) {
        // Fills displayedDateMillis lazily from the button text only when no pick or earlier parse
        // has set it. The placeholder text is skipped, and unparsable text becomes now.
        if (displayedDateMillis == 0 && !TextUtils.isEmpty(dateButton.getText()) && !dateButton.getText().toString().equals(getString(R.string.date_placeholder))) {
            Date date11 = null;
            SimpleDateFormat formatter21 = new SimpleDateFormat(datePattern, Locale.US);
            try {
                date11 = formatter21.parse(this.dateButton.getText().toString());
            } catch (ParseException e1) {
                date11 = new Date();
            }
            this.displayedDateMillis = date11.getTime();
        }
        int eventId = 0;
        String datePickerpref = "";
        boolean synced = false;
        String savedPlannedDateString = "";
        // Chooses the stored calendar-event id key and event-time key for the tile. For an unknown
        // tile name, eventId stays 0 and the stored string stays empty, which sends control to the
        // insert branch.
        switch (tileName) {
            case "DOC5_MT1":
            case "MDA_MT1":
                eventId = Integer.valueOf(SharedPreferencesStore.getStringValue("sp_mda_event_id", "0"));
                datePickerpref = "SP_MDA_EVENT_TIME";
                savedPlannedDateString = SharedPreferencesStore.getStringValue(datePickerpref, "");
                break;
            case "SQD_MT1":
                eventId = Integer.valueOf(SharedPreferencesStore.getStringValue("SP_SQD_EVENT_ID", "0"));
                datePickerpref = "SP_SQD_EVENT_TIME";
                savedPlannedDateString = SharedPreferencesStore.getStringValue(datePickerpref, "");
                break;
            case "DOC4_MT1":
                eventId = Integer.valueOf(SharedPreferencesStore.getStringValue("sp_doc4_event_id", "0"));
                datePickerpref = "SP_DOC4_EVENT_TIME";
                savedPlannedDateString = SharedPreferencesStore.getStringValue(datePickerpref, "");
                break;
            case "DOC3_MT1":
                eventId = Integer.valueOf(SharedPreferencesStore.getStringValue("sp_doc3_event_id", "0"));
                datePickerpref = "SP_DOC3_EVENT_TIME";
                savedPlannedDateString = SharedPreferencesStore.getStringValue(datePickerpref, "");
                break;
        }
        // synced is true only when an id was stored but CalendarEventHelper no longer finds that
        // event.
        if (eventId != 0) {
            synced = !CalendarEventHelper.eventExists(getContext(), eventId);
        }
        // The stored string is the button text as addToCalendar last saved it. Because
        // addToCalendar saves it after this call, it is still the previous date here.
        long sevedPlannedDate = 0L;
        if (!TextUtils.isEmpty(savedPlannedDateString)) {
            try {
                sevedPlannedDate = new SimpleDateFormat(datePattern, Locale.US).parse(savedPlannedDateString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        boolean hasSavedDatePassed = false;
        // The stored date counts as passed when DateUtils.compareDays of it against now is zero or
        // less. A stored value of 0, meaning missing or unparsable, never counts.
        if (sevedPlannedDate != 0L) {
            hasSavedDatePassed = DateUtils.compareDays(sevedPlannedDate, Calendar.getInstance().getTimeInMillis()) <= 0;
        }
        // A new event is inserted when any of these holds: no id is stored, the stored event is
        // gone, the stored date has passed, or the displayed date compares zero or less against
        // now. In every other case the stored event is updated in place.
        if (eventId == 0 || synced || hasSavedDatePassed || DateUtils.compareDays(displayedDateMillis, Calendar.getInstance().getTimeInMillis()) <= 0) {
            // The event is built from the separate selected day fields plus the tile's reminder
            // hour. It goes into the calendar chosen by findWritableCalendarId.
            new CalendarEventHelper(getActivity()).insertEvent(new CalendarEventHelper.CalendarEventData(getEventTitle(getRecord().getName()),
                            "", selectedYear, selectedMonth, selectedDay,
                            getReminderHour(getRecord().getName()), 0),
                    new CalendarEventHelper.ResultCallback() {
                        @Override
                        public void onResult(long id) {
                            Toast.makeText(getActivity(), getReminderTitle(getRecord().getName()), Toast.LENGTH_SHORT).show();
                            // The new id is kept only when the displayed date compares later than
                            // today. An event for an earlier or current day is inserted but its id
                            // is not kept, so the next add inserts again.
                            if (DateUtils.compareDays(displayedDateMillis, Calendar.getInstance().getTimeInMillis()) > 0) {
                                String eventIdSharedPref;
                                switch (getRecord().getName()) {
                                    case "MDA_MT1":
                                    case "DOC5_MT1":
                                        eventIdSharedPref = "sp_mda_event_id";
                                        break;
                                    case "SQD_MT1":
                                        eventIdSharedPref = "SP_SQD_EVENT_ID";
                                        break;
                                    case "DOC4_MT1":
                                        eventIdSharedPref = "sp_doc4_event_id";
                                        break;
                                    case "DOC3_MT1":
                                        eventIdSharedPref = "sp_doc3_event_id";
                                        break;
                                    default:
                                        // An unknown tile name returns here without storing the
                                        // id. The toast has already been shown by then.
                                        return;
                                }
                                SharedPreferencesStore.setStringValue(eventIdSharedPref, Long.toString(id));
                            }
                        }
                    }, findWritableCalendarId(getActivity()));
        } else {
            // The update reuses the stored id. Its callback only shows the toast, because the
            // stored id does not change.
            new CalendarEventHelper(getActivity()).updateEvent(eventId,
                    new CalendarEventHelper.CalendarEventData(getEventTitle(getRecord().getName()),
                            "", selectedYear, selectedMonth, selectedDay,
                            getReminderHour(getRecord().getName()), 0),
                    new CalendarEventHelper.ResultCallback() {
                        @Override
                        public void onResult(long id) {
                            Toast.makeText(getActivity(), getReminderTitle(getRecord().getName()), Toast.LENGTH_SHORT).show();
                        }
                    }, findWritableCalendarId(getActivity()));
        }

    }

    /**
     * Unknown tile names leave the label empty, and the empty label is still passed into the
     * generic title format.
     */
    private String getReminderTitle(String tileName) {
        String tileLabel = "";
        switch (tileName) {
            case "MDA_MT1":
            case "DOC5_MT1":
            case "DOC3_MT1":
                tileLabel = getResources().getString(R.string.tfm1_appointment_title);
                break;
            case "SQD_MT1":
                tileLabel = getResources().getString(R.string.quitplan_event_set_quitdate_title);
                break;
            case "DOC4_MT1":
                tileLabel = getResources().getString(R.string.tfm1_reminder_title);
                break;
        }
        // The tile label is substituted into the generic calendar reminder title resource. The
        // result is the toast text shown after an insert or update.
        return String.format(getResources().getString(R.string.your_generic_reminder_calendar_title), tileLabel);
    }

    /**
     * DOC4_MT1 returns its title at once. Any other name outside the four listed returns an empty
     * title.
     */
    private String getEventTitle(String tileName) {
        String title = "";

        switch (tileName) {
            case "MDA_MT1":
            case "DOC5_MT1":
                title = getResources().getString(R.string.quitplan_event_doctor_appointment_title);
                break;
            case "SQD_MT1":
                title = getResources().getString(R.string.quitplan_event_set_quitdate_title);
                break;
            case "DOC3_MT1":
                title = getResources().getString(R.string.quitplan_event_counseling_session_title);
                break;
            case "DOC4_MT1":
                return getResources().getString(R.string.quitplan_event_rx_reminder_title);
        }

        return title;
    }

    /**
     * The name is compared ignoring case. Only SQD_MT1 gets the quit-date hour, and every other
     * name, including unknown ones, gets the doctor-appointment hour.
     */
    private int getReminderHour(String tileName) {
        int hour;
        if (tileName.equalsIgnoreCase("SQD_MT1"))
            hour = getResources().getInteger(R.integer.quitplan_notification_time_hourofday_quit_date);
        else
            hour = getResources().getInteger(R.integer.quitplan_notification_time_hourofday_doctor_appointment);
        return hour;
    }

    private void showResetDateConfirm() {
        AlertDialogFragment.ConfirmListener confirmListener = new AlertDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The picker is posted 20 ms after confirmation instead of being opened inside the
                // dialog callback. isAdded drops it if the fragment has been detached during the
                // delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            showDatePicker();
                        }
                    }
                }, 20);
            }

            @Override
            public void onCancel() {

            }
        };
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setConfirmListener(confirmListener);
        // Title and message are set only for SQD_MT1. onClick only reaches this dialog for that
        // tile.
        switch (getRecord().getName()) {
            case "SQD_MT1":
                alertDialogFragment.setTitle(getResources().getString(R.string.confirm_reset_quit_date));
                alertDialogFragment.setMessage(getResources().getString(R.string.confirm_your_new_quit_date));
                break;
        }

        alertDialogFragment.show(getActivity().getSupportFragmentManager(), alertDialogFragment.getClass().getSimpleName());
    }

    /**
     * Checks run in a fixed order: network, then both calendar permissions, then a selected date.
     * If no date is selected yet, it returns without doing anything or giving feedback.
     */
    private void addToCalendar() {
        if (QCApplication.getInstance().isNetworkConnected()) {
            if (hostActivity.checkPermissionGranted(android.Manifest.permission.WRITE_CALENDAR)
                    && hostActivity.checkPermissionGranted(android.Manifest.permission.READ_CALENDAR)) {
                if (selectedYear != -1 && selectedMonth != -1 && selectedDay != -1) {
                    // The reminder is scheduled before the button text is stored, so
                    // saveAndScheduleReminder still reads the previous stored date when it decides
                    // between insert and update.
                    saveAndScheduleReminder(getRecord().getName());
                    switch (getRecord().getName()) {
                        case "SQD_MT1":
                            SharedPreferencesStore.setStringValue("SP_SQD_EVENT_TIME", dateButton.getText().toString());
                            break;
                        case "MDA_MT1":
                            getGAUtil().sendEvent(Category.MAKE_APPOINTMENT, Action.QUIT_PLAN_ACTIVITY, Label.ADD_TO_MY_CALENDAR_DONE.getText());
                            getGAUtil().sendInternalEvent(Category.MAKE_APPOINTMENT, Action.QUIT_PLAN_ACTIVITY, Label.ADD_TO_MY_CALENDAR_DONE.getText(), screenName);
                            // falls through to store the appointment time
                        case "DOC5_MT1":
                            SharedPreferencesStore.setStringValue("SP_MDA_EVENT_TIME", dateButton.getText().toString());
                            break;
                        case "DOC4_MT1":
                            SharedPreferencesStore.setStringValue("SP_DOC4_EVENT_TIME", dateButton.getText().toString());
                            break;
                        case "DOC3_MT1":
                            SharedPreferencesStore.setStringValue("SP_DOC3_EVENT_TIME", dateButton.getText().toString());
                            break;
                    }

                    // Right after saving, the stored text equals the button text, so this disables
                    // the button. It is enabled again only when a different date is shown.
                    addToCalendarButton.setEnabled(isEventTimeChanged(getRecord().getName(), dateButton.getText().toString()));
                }
            } else {
                // Asks only for WRITE_CALENDAR with request code 3. onRequestPermissionsResult
                // then asks for READ_CALENDAR with code 5 if needed and calls addToCalendar again.
                hostActivity.requestPermissionWithRationale(android.Manifest.permission.WRITE_CALENDAR,
                        3, this, getString(R.string.calendar_permission),
                        getString(R.string.permenantly_denied_calendar));
            }
        } else {
            NetworkUtility.showNetworkErrorDialog(getActivity());
        }
    }

    private void showDatePicker() {
        Date date1 = null;
        // Spaces are stripped and the text is parsed with "MMMdd,yyyy", unlike the spaced
        // datePattern used elsewhere. The placeholder is skipped, and a parse failure sets
        // displayedDateMillis to now.
        if (!TextUtils.isEmpty(dateButton.getText()) && !dateButton.getText().toString().equals(getString(R.string.date_placeholder))) {
            SimpleDateFormat formatter2 = new SimpleDateFormat("MMMdd,yyyy", Locale.US);
            try {
                date1 = formatter2.parse(this.dateButton.getText().toString().replace(" ", ""));
            } catch (ParseException e1) {
                date1 = new Date();
            }
            this.displayedDateMillis = date1.getTime();
        }
        Bundle bundle = new Bundle();
        // The picker's minimum and maximum come from getRelativeDateMillis(1) and
        // getRelativeDateMillis(2), and MIN_MAX tells it to apply them.
        bundle.putBoolean("com.pelletix.us.QuittersCircle.MIN_MAX", true);
        bundle.putLong("com.pelletix.us.QuittersCircle.MIN_DATE", com.pelletix.us.QuittersCircle.Utils.DateUtils.getRelativeDateMillis(1));
        bundle.putLong("com.pelletix.us.QuittersCircle.MAX_DATE", com.pelletix.us.QuittersCircle.Utils.DateUtils.getRelativeDateMillis(2));
        EventDatabase eventDatabase;
        long date = 0;
        MilestoneEvent mde = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
        // The picker's starting date depends on the tile. DOC5, DOC3 and DOC4 use the due date of
        // their flagged stored state. SQD uses the quit goal end date unless it is -1. MDA uses
        // the doctor-appointment milestone's due date. Anything else leaves 0.
        switch (getRecord().getName()) {
            case "DOC5_MT1":
            case "DOC3_MT1":
            case "DOC4_MT1":
                eventDatabase = new EventDatabase(QCApplication.getInstance());
                StoredEvent storedEvent = eventDatabase.getTileState(getRecord().getId());
                if (storedEvent != null && storedEvent.getExtraDataOne().equals(String.valueOf(1))) {
                    date = storedEvent.getDueDate();
                }

                break;
            case "SQD_MT1":
                long quitdate = SharedPreferencesStore.getQuitGoalEndDate();

                if (quitdate != -1)
                    date = quitdate;
                break;
            case "MDA_MT1":
                if (mde != null)
                    date = mde.getDueDate();
                break;
        }
        bundle.putLong("com.pelletix.us.QuittersCircleDATE_SET", date);
        // The fragment is passed twice because it implements both the date-set and the cancel
        // listener, so the picker's results come back to onDateSet and onCancel.
        DialogFragment dp = DatePickerFragment.newInstance(this, this, bundle);
        dp.show(getActivity().getSupportFragmentManager(), dp.getClass().getSimpleName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_m_1;
    }

    @Override
    protected View inflateContent(View parent) {
        hostActivity = (BaseActivity) getActivity();
        // This runs before a date is picked, so it sees selectedMillis as 0. It is posted: the
        // pager creates this view inside its own transaction, and may not be moved from there.
        final boolean pendingSync = getScreen().isShowDismissButton();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    syncCalendarEvents(pendingSync);
                }
            }
        });
        dateButton = (Button) parent.findViewById(R.id.btnCalendarDateSelecter);
        dateButton.setOnClickListener(this);
        addToCalendarButton = (Button) parent.findViewById(R.id.btnAddToCalendar);
        addToCalendarButton.setOnClickListener(this);

        TextView headerDate = (TextView) parent.findViewById(R.id.mHeaderDate);

        // For the header, a flagged stored state supplies its event time, or its created timestamp
        // when the event time is 0. Otherwise the header shows now. With no record, date stays
        // null and the header text is left as it is.
        Date date = null;
        if (getRecord() != null) {
            if (!TextUtils.isEmpty(getRecord().getName())) {
                EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
                StoredEvent storedEvent = eventDatabase.getTileState(getRecord().getId());
                if (storedEvent != null && storedEvent.getExtraDataOne().equals(String.valueOf(1))) {
                    if (storedEvent.getEventTime() != 0) {
                        date = new Date(storedEvent.getEventTime());
                    } else if (storedEvent.getCreatedTimestamp() != 0) {
                        date = new Date(storedEvent.getCreatedTimestamp());
                    }
                }
            }
            if (date == null)
                date = new Date(DateUtils.getNowMillis());
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.US);
        if (date != null) {
            headerDate.setText(sdf.format(date));

            // White header text is used only when the screen has a background image URL.
            if (!TextUtils.isEmpty(getScreen().getBackgroundImageUrl())) {
                headerDate.setTextColor(Color.WHITE);
            }
        }

        // A new receiver is registered each time the view is inflated. onDestroyView removes it so
        // registrations do not build up across view recreations.
        quitDateReceiver = new DateSelectFragment.QuitDateChangeReceiver();
        LocalBroadcastManager.getInstance(QCApplication.getInstance())
                .registerReceiver(quitDateReceiver, new IntentFilter("com.pelletix.us.QuittersCircle.quitplan.quitdate.changed"));

        // This flag becomes true whenever the button is filled from a milestone, including the SQD
        // quit date. When it is set, a non-pending syncCalendarEvents runs at once, on top of the
        // posted one.
        boolean isDoctorApptCleared = false;


        String name = getRecord().getName();
        switch (name) {
            case "DOC3_MT1":
                dateButton.setText(formatQuitDate(getRecord()));
                break;
            case "DOC4_MT1":
                dateButton.setText(formatQuitDate(getRecord()));
                break;
            case "MDA_MT1":
                // MDA_MT1 takes the doctor-appointment milestone's due date only while the button
                // still shows the placeholder.
                if (dateButton.getText().equals(getString(R.string.date_placeholder))) {
                    MilestoneEvent mde = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
                    if (mde != null) {
                        dateButton.setText(com.pelletix.us.QuittersCircle.Utils.DateUtils.formatDisplayDate(mde.getDueDate()));
                        isDoctorApptCleared = true;
                    }
                }
                break;
            // When the tile's own label parses to a date, the button shows the doctor-appointment
            // milestone's due date instead of that label. With no milestone, the button keeps its
            // current text.
            case "DOC5_MT1":
                String dateText = formatQuitDate(getRecord());
                if (dateText.equalsIgnoreCase(getString(R.string.date_placeholder))) {
                    dateButton.setText(dateText);
                } else {
                    MilestoneEvent mde = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
                    if (mde != null) { // copy the date from the doctor appointment milestone event
                        dateButton.setText(com.pelletix.us.QuittersCircle.Utils.DateUtils.formatDisplayDate(mde.getDueDate()));
                        isDoctorApptCleared = true;
                    }
                }
                break;
            case "SQD_MT1":
                if (dateButton.getText().equals(getString(R.string.date_placeholder))) {
                    MilestoneEvent mde = AppUtils.getMilestone(MilestoneType.QuitDate);
                    if (mde != null) {
                        dateButton.setText(com.pelletix.us.QuittersCircle.Utils.DateUtils.formatDisplayDate(mde.getDueDate()));
                        // Opening this tile copies the quit-date milestone's created and due times
                        // into the quit goal preferences. onClick later reads the end date to
                        // decide whether to show the reset confirmation.
                        SharedPreferencesStore.setQuitGoalStartDate(mde.getCreatedTimestamp());
                        SharedPreferencesStore.setQuitGoalEndDate(mde.getDueDate());
                        isDoctorApptCleared = true;
                    }
                }
                break;
        }

        // The placeholder always disables add-to-calendar. A real date enables it only if it
        // differs from the stored event time.
        if (dateButton.getText().toString().contentEquals(getString(R.string.date_placeholder))) {
            addToCalendarButton.setEnabled(false);

        } else {
            addToCalendarButton.setEnabled(isEventTimeChanged(getRecord().getName(), dateButton.getText().toString()));
        }

        // The selected day fields are rebuilt from the button text so add-to-calendar works
        // without a new pick. Unparsable text selects today, and selectedMillis stays 0.
        Date date1 = null;
        if (!TextUtils.isEmpty(dateButton.getText()) && !dateButton.getText().toString().equals(getString(R.string.date_placeholder))) {
            SimpleDateFormat formatter2 = new SimpleDateFormat(datePattern, Locale.US);
            try {
                date1 = formatter2.parse(this.dateButton.getText().toString());
            } catch (ParseException e1) {
                date1 = new Date();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        }


        if (isDoctorApptCleared)
            syncCalendarEvents(false);

        bindContent();

        return parent;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtMilestoneHeader;
    }

    /**
     * Called when the picker is dismissed without a date. Only SQD_MT1 reports the cancel to
     * analytics.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        switch (getRecord().getName()) {
            case "SQD_MT1":
                getGAUtil().sendEvent(Category.SET_QUIT_DATE, Action.QUIT_PLAN_ACTIVITY, Label.SQD_CANCEL.getText());
                getGAUtil().sendInternalEvent(Category.SET_QUIT_DATE, Action.QUIT_PLAN_ACTIVITY, Label.SQD_CANCEL.getText(), screenName);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCalendarDateSelecter:
                // The picker is only offered when the device is online. addToCalendar applies the
                // same network check.
                if (!QCApplication.getInstance().isNetworkConnected()) {
                    NetworkUtility.showNetworkErrorDialog(getActivity());
                    return;
                }
                if ("SQD_MT1".equals(getRecord().getName())) {

                    // A stored quit goal end date, meaning anything other than -1, triggers the
                    // reset confirmation first. With no stored date the picker opens directly.
                    if (SharedPreferencesStore.getQuitGoalEndDate() != -1)
                        showResetDateConfirm();
                    else
                        showDatePicker();

                    // The SQD first-step analytics event is sent whichever path was taken, before
                    // the user confirms or picks anything.
                    GAUtil.getInstance(getContext()).sendEvent(Category.SET_QUIT_DATE, Action.QUIT_PLAN_ACTIVITY, Label.SQD_STEP_1.getText());
                    GAUtil.getInstance(getContext()).sendInternalEvent(Category.SET_QUIT_DATE, Action.QUIT_PLAN_ACTIVITY, Label.SQD_STEP_1.getText(), screenName);
                } else {
                    showDatePicker();
                }
                break;
            case R.id.btnAddToCalendar:
                addToCalendar();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // If the fragment is no longer attached, nothing is saved and an application-context toast
        // asks the user to pick again.
        if (isAdded()) {

            // Dates outside DateUtils.isDateInValidRange are refused with a toast. All fields, the
            // button and stored data stay unchanged.
            if (!com.pelletix.us.QuittersCircle.Utils.DateUtils.isDateInValidRange(year, monthOfYear, dayOfMonth)) {
                Toast.makeText(getActivity(), getString(R.string.select_date_within_time_frame), Toast.LENGTH_SHORT).show();
                return;
            }

            // Calendar.set changes only year, month and day, so the current hour, minute and
            // second carry into the millis.
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            // A computed time that falls on the same day as epoch millis 0 is ignored.
            if (DateUtils.isSameDay(c.getTimeInMillis(), 0)) {
                return;
            }

            // The short month name is in the US locale and is combined with day and year through
            // the date_display_string resource.
            String month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
            if (dayOfMonth != 0 && year != 0)
                dateButton.setText(getResources().getString(R.string.date_display_string, month, dayOfMonth, year));


            // The enable state is computed from the new button text before saveSelectedDate writes
            // anything.
            addToCalendarButton.setEnabled(isEventTimeChanged(getRecord().getName(), dateButton.getText().toString()));


            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            // displayedDateMillis is set to the same value, so the later reminder checks compare
            // the picked day, not a re-parsed string.
            selectedMillis = c.getTimeInMillis();
            displayedDateMillis = selectedMillis;
            // Fields are assigned before this call because saveSelectedDate and syncCalendarEvents
            // read them. Calling either one earlier would use the previous pick.
            saveSelectedDate(c);
            syncCalendarEvents(true);
            // Only MDA_MT1 broadcasts the general quit-plan action after a pick.
            if (getRecord().getName().equals("MDA_MT1")) {
                LocalBroadcastManager.getInstance(QCApplication.getInstance())
                        .sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
            }
        } else {
            Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.select_date_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before super.onDestroyView, matching the registration in
        // inflateContent.
        LocalBroadcastManager.getInstance(QCApplication.getInstance()).unregisterReceiver(quitDateReceiver);
        super.onDestroyView();
    }


    /**
     * grantResults is not read. Each branch checks the permission state again through
     * hostActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // write calendar permission request
            case 3: {
                // Code 3 follows the WRITE_CALENDAR request. If READ_CALENDAR is still missing it
                // is requested with code 5; otherwise the add is retried.
                if (!hostActivity.checkPermissionGranted(android.Manifest.permission.READ_CALENDAR)) {
                    hostActivity.requestPermission(android.Manifest.permission.READ_CALENDAR, 5, this);
                } else {
                    addToCalendar();
                }
            }
            break;
            // read calendar permission request
            case 5: {
                // Code 5 always retries addToCalendar, which checks both permissions again and
                // asks again if either one is still missing.
                addToCalendar();
            }
            break;
        }
    }

    /**
     * Listens for the quit-date-changed action. Only an SQD_MT1 tile that is attached and has its
     * button refreshes the text, from the stored quit goal end date. It does not recompute the
     * selected fields or the add-to-calendar enable state.
     */
    private class QuitDateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.pelletix.us.QuittersCircle.quitplan.quitdate.changed":
                        if (getRecord().getName().equals("SQD_MT1")) {
                            if (isAdded() && dateButton != null) {
                                dateButton.setText(com.pelletix.us.QuittersCircle.Utils.DateUtils.formatDisplayDate(SharedPreferencesStore.getQuitGoalEndDate()));
                            }
                        }
                        break;
                }
            }
        }
    }
}
