/*
 * Writes one-hour events into the device calendar through the Calendar provider and reports each
 * outcome to a ResultCallback. insertEvent and updateEvent build the same ContentValues from a
 * CalendarEventData. They pass these to one shared EventQueryHandler, which runs the write off the
 * calling thread and later calls back with the new event id or the changed-row count. eventExists
 * is a synchronous static lookup by id. The handler keeps one callback at a time, so each insert
 * or update replaces the callback set by the call before it.
 */
package com.pelletix.us.QuittersCircle.quitplan.calendar;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEventHelper {

    private final EventQueryHandler handler;

    public CalendarEventHelper(Activity activity) {
        // An AsyncQueryHandler delivers its completions on the looper of the thread that creates
        // it, so the helper must be built on a thread with a Looper, normally the main thread.
        handler = new EventQueryHandler(activity.getContentResolver());

    }

    /**
     * The query runs on the calling thread. A null cursor and a row count other than one both give
     * false, and every non-null cursor is closed before returning.
     */
    public static boolean eventExists(Context context, int eventId) {
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

        Cursor cur = context.getContentResolver().query(eventUri,
                null,
                null,
                null,
                null);

        // The event exists if exactly one row is found for its id
        if ((cur != null) && (cur.getCount() == 1)) {
            cur.close();
            return true;
        }
        if (cur != null) {
            cur.close();
        }
        return false;
    }

    /**
     * The target row is chosen only by the id appended to the URI, so no selection is passed.
     * callback receives the number of rows the provider changed.
     */
    public void updateEvent(int eventId, CalendarEventData eventData, final ResultCallback callback, long calendarId) {
        Calendar beginTime = Calendar.getInstance();
        // Calendar.set takes a zero-based month, so CalendarEventData.month is 0 for January.
        beginTime.set(eventData.getYear(), eventData.getMonth(), eventData.getDay(), eventData.getHour(), eventData.getMinute());

        Calendar endTime = Calendar.getInstance();
        // The default Calendar is lenient, so hour 23 plus one becomes 24 and rolls over: a 23:30
        // start on a month's last day ends at 00:30 on the first of the next month.
        endTime.set(eventData.getYear(), eventData.getMonth(), eventData.getDay(), eventData.getHour() + 1, eventData.getMinute());

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());

        values.put(CalendarContract.Events.ALL_DAY, false);
        values.put(CalendarContract.Events.TITLE, eventData.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, eventData.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // The device default zone matches the zone in which Calendar.getInstance interpreted the
        // fields above.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        if (handler != null) {
            // The handler stores this wrapper until the next insert or update replaces it.
            handler.setCallback(new ResultCallback() {
                @Override
                public void onResult(long result) {
                    callback.onResult(result);
                }
            });
            handler.startUpdate(0, null, updateUri, values, null, null);
        }
    }


    /**
     * callback receives the event id the provider assigned. It is never called when the insert
     * returns no URI.
     */
    public void insertEvent(CalendarEventData eventData, final ResultCallback callback, long calendarId) {
        Calendar beginTime = Calendar.getInstance();
        beginTime.set(eventData.getYear(), eventData.getMonth(), eventData.getDay(), eventData.getHour(), eventData.getMinute());

        Calendar endTime = Calendar.getInstance();
        endTime.set(eventData.getYear(), eventData.getMonth(), eventData.getDay(), eventData.getHour() + 1, eventData.getMinute());

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());

        values.put(CalendarContract.Events.ALL_DAY, false);
        values.put(CalendarContract.Events.TITLE, eventData.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, eventData.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        if (handler != null) {
            handler.setCallback(new ResultCallback() {
                @Override
                public void onResult(long result) {
                    callback.onResult(result);
                }
            });

            handler.startInsert(0, null, CalendarContract.Events.CONTENT_URI, values);
        }
    }

    /**
     * Turns provider completions into ResultCallback calls. Each completion reads the current
     * callback through the weak reference and does nothing if none has been set.
     */
    static class EventQueryHandler extends AsyncQueryHandler {
        private WeakReference<ResultCallback> callback;
        private ResultCallback strongCallback;

        EventQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Also held strongly, so the callback stays reachable until it is replaced.
         */
        void setCallback(ResultCallback callback) {
            this.strongCallback = callback;
            this.callback = new WeakReference<>(callback);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            if (callback != null) {
                ResultCallback handler = callback.get();
                if (handler != null) {
                    handler.onResult(result);
                }
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            if (uri == null) {
                return;
            }
            // The provider's reply URI ends with the new row id, so a URI ending in /42 reports
            // 42.
            long eventId = Long.parseLong(uri.getLastPathSegment());
            if (callback != null) {
                ResultCallback handler = callback.get();
                if (handler != null) {
                    handler.onResult(eventId);
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            if (callback != null) {
                ResultCallback handler = callback.get();
                if (handler != null) {
                    handler.onResult(result);
                }
            }
        }
    }

    /**
     * Immutable input for insertEvent and updateEvent: title, description and a local start time
     * whose month follows java.util.Calendar numbering.
     */
    public static class CalendarEventData {
        private final String title;
        private final String description;
        private final int year;
        private final int month;
        private final int day;
        private final int hour;
        private final int minute;

        public CalendarEventData(String title, String description, int year, int month, int day, int hour, int minute) {
            this.title = title;
            this.description = description;
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
        }


        String getTitle() {
            return title;
        }

        String getDescription() {
            return description;
        }

        int getYear() {
            return year;
        }

        int getMonth() {
            return month;
        }

        int getDay() {
            return day;
        }

        int getHour() {
            return hour;
        }

        int getMinute() {
            return minute;
        }
    }

    /**
     * Receives a new event id after an insert, or a row count after an update or delete.
     */
    public interface ResultCallback {
        void onResult(long l);
    }
}
