/*
 * Reads and writes rows of the single eventTable table, which holds the app's timeline events,
 * milestones, smoke and mood counts, and tile states. Each row stores its event kind in the type
 * column as an EventType ordinal, and reads rebuild objects through EventDbMapper by that ordinal,
 * so reordering EventType would change how stored rows are read back. Most methods open the
 * connection with getDatabase, run one or more queries, close their cursor in a finally block and
 * end with closeDatabase. They swallow exceptions and return an empty, zero, false or null result
 * instead. Writes are upserts: an update keyed by eventID, followed by an insert when no row
 * changed.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelletix.sharedresources.MoodEvent;
import com.pelletix.sharedresources.SmokeEvent;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * getDatabase and closeDatabase come from DatabaseConnection; a method that calls another method
 * of this class, such as getLatestMilestone or isDisplayableEvent, triggers that method's own
 * getDatabase and closeDatabase pair in addition to its own.
 */
public class EventDatabase extends DatabaseConnection {
    private static final String TAG = EventDatabase.class.getName();

    /**
     * Projection used by getLatestEvent for every type except setTileState; a query naming a
     * column that eventTable lacks fails, and the surrounding catch turns that into a null result.
     */
    private final String[] allColumns = {"eventID", "createdTimestamp", "eventDescription", "parentEvent",
            "childrenEvents", "content", "person", "reminders", "type", "recipientList", "eventTime",
            "innerCircleText", "notificationScreenText", "startDate", "duration", "goalValue", "reward",
            "goalAchieved", "messageText", "dueDate", "milestoneType", "moodType", "startTime", "endTime", "count",
            "quitTeamId"};
    /**
     * Projection for CountUpdate, MedicationAdd and MoodAndCountUpdate. It carries count,
     * startTime and endTime, the columns the count queries filter and sum on. A column left out of
     * any of these arrays is simply absent from the cursor that EventDbMapper receives for that
     * type.
     */
    private final String[] moodCountColumns = {"eventID", "createdTimestamp", "eventDescription", "parentEvent",
            "childrenEvents", "content", "moodType", "endTime", "person", "reminders", "type", "recipientList",
            "eventTime", "innerCircleText", "notificationScreenText", "count", "startTime", "quitTeamId"};
    private final String[] goalColumns = {"eventID", "createdTimestamp", "eventDescription", "parentEvent",
            "childrenEvents", "content", "person", "reminders", "type", "recipientList", "eventTime",
            "innerCircleText", "notificationScreenText", "startDate", "duration", "goalValue", "reward",
            "goalAchieved", "quitTeamId"};
    /**
     * Projection for MessageSend; unlike the other event projections it carries no quitTeamId.
     */
    private final String[] messageColumns = {"eventID", "createdTimestamp", "eventDescription", "parentEvent",
            "childrenEvents", "content", "person", "reminders", "type", "recipientList", "eventTime",
            "innerCircleText", "notificationScreenText", "messageText"};
    /**
     * Projection for addMilestone, including dueDate, milestoneType and startTime, the three
     * columns the milestone lookups filter on.
     */
    private final String[] milestoneColumns = {"eventID", "createdTimestamp", "eventDescription", "parentEvent",
            "childrenEvents", "content", "person", "reminders", "type", "recipientList", "eventTime",
            "innerCircleText", "notificationScreenText", "dueDate", "milestoneType", "quitTeamId", "startTime"};
    private final String[] moodColumns = {"eventID", "createdTimestamp", "eventDescription", "parentEvent",
            "childrenEvents", "content", "person", "reminders", "type", "recipientList", "eventTime",
            "innerCircleText", "notificationScreenText", "moodType", "startTime", "endTime", "quitTeamId"};
    /**
     * Projection for supporterBecameQuitter; only id, creation time, owner, event time and type
     * are read back.
     */
    private final String[] supporterColumns = {"eventID", "createdTimestamp", "person", "eventTime", "type"};
    private final String[] surveyColumns = {"eventID", "createdTimestamp", "person", "eventTime", "type",
            "milestoneType", "messageText", "extraDataOne", "extraDataTwo"};
    /**
     * Projection for setTileState, used both by columnsFor and directly by getLatestEvent.
     * eventDescription holds the key that getTileState and getTileStatesByDescription match on.
     */
    private final String[] tileStateColumns = {"eventID", "createdTimestamp", "person", "extraDataOne",
            "eventDescription", "extraDataTwo", "eventTime", "type", "dueDate", "messageText", "startDate"};

    public EventDatabase(Context context) {
        super(context);
    }


    /**
     * Sums the position values of the current person's count updates whose startTime falls within
     * the given day, adding only events whose createdTimestamp is today. It builds its own
     * EventDatabase on the application context, so no instance is needed. Example: two CountUpdate
     * rows created today with positions 2 and 3 give 5.
     */
    public static int getCountForDay(long date) {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        ArrayList<SmokingEvent> events = db.getCountUpdatesBetween(EventType.CountUpdate, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.startOfDay(date),
                com.pelletix.us.pfizerdefaultmodule.util.DateUtils.endOfDay(date));

        int result = 0;

        for (QCEvent event : events) {
            if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isToday(event.getCreatedTimestamp()))
                result += event.getPosition();
        }

        return result;
    }

    /**
     * Shifts the current time by a whole number of calendar months, negative for the past, and
     * returns milliseconds, the unit dueDate is stored in. Calendar clamps the day of month, so
     * adding 3 months to 31 January gives 30 April rather than a date in May.
     */
    private long getMonthOffsetMillis(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis());
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    /**
     * Collects addMilestone rows of the given milestone type and person that have no start time
     * and whose dueDate lies within three months either side of now, latest due date first.
     * chooseMilestone then picks one of them. Returns null when nothing matches or the query
     * throws, because the catch leaves the list empty.
     */
    private MilestoneEvent findMilestoneNearDue(MilestoneType milestoneType, String person) {
        ArrayList<MilestoneEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            // type and milestoneType are compared with enum ordinals bound as strings. The two
            // date bounds are computed at call time and written into the SQL text as plain
            // numbers.
            cursor = database.rawQuery("SELECT * "
                            + " FROM  eventTable"
                            + " where type=?"
                            + " AND milestoneType=?"
                            + " AND person=?"
                            + " AND dueDate <= " + getMonthOffsetMillis(3) // in 3 months or less
                            + " AND dueDate >= " + getMonthOffsetMillis(-3) // was 3 months ago or less
                            + " AND ( startTime is null OR startTime == 0 )" // no start time set
                            + " ORDER BY dueDate DESC",
                    new String[]{String.valueOf(EventType.addMilestone.ordinal()),
                            String.valueOf(milestoneType.ordinal()), person});
            if (cursor.moveToFirst()) {
                do {
                    result.add((MilestoneEvent) EventDbMapper.fromCursorByType(cursor, EventType.addMilestone));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Closed before chooseMilestone runs, because that step works only on the loaded objects
        // and needs no connection.
        closeDatabase();

        if (!result.isEmpty()) {
            return chooseMilestone(result);
        }

        return null;
    }

    /**
     * Prefers milestones still ahead of now over overdue ones. A group with a single candidate
     * returns it directly, and a group with several goes to closestMilestone. Example: with now at
     * day 0 and due dates at days 40, 10 and -5, the two future ones win and day 10 is returned.
     * The day -5 one is used only when no future one exists. A dueDate exactly equal to now counts
     * as past.
     */
    private MilestoneEvent chooseMilestone(ArrayList<MilestoneEvent> result) {
        //milestones due now or earlier
        ArrayList<MilestoneEvent> pastMilestone = new ArrayList<>();
        //milestones due later
        ArrayList<MilestoneEvent> futureMilestone = new ArrayList<>();
        for (MilestoneEvent event : result) {
            if (event.getDueDate() > com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()) {
                futureMilestone.add(event);
            } else {
                pastMilestone.add(event);
            }
        }

        if (futureMilestone.size() == 1) {
            return futureMilestone.get(0);
        } else if (futureMilestone.size() > 0) {
            return closestMilestone(futureMilestone);
        } else if (pastMilestone.size() == 1) {
            return pastMilestone.get(0);
        } else if (pastMilestone.size() > 0) {
            return closestMilestone(pastMilestone);
        }
        return null;
    }

    /**
     * Walks from the event up its parent chain until it reaches an event whose parentEvent is
     * empty. It then reports whether that top event can be shown: either its content id still
     * exists in the content table, or its type is one of the listed kinds. Any missing link in the
     * chain returns false. The first step looks up the given event's parent, never the event
     * itself.
     */
    private boolean isDisplayableEvent(QCEvent event) {
        //find top parent
        do {
            // getEventType returns 0 for an unknown id, so an unknown parent is mapped as
            // EventType.values()[0]. getLatestEvent then finds no row and returns null, which ends
            // the walk with false. Each step costs two queries.
            event = getLatestEvent(event.getParentEvent(), EventType.values()[getEventType(event.getParentEvent())]);
            if (event == null) {
                return false;
            }
        } while (!TextUtils.isEmpty(event.getParentEvent()));

        // The content lookup runs first; the type list is consulted only when no content row
        // exists.
        ContentDao contentDao = new ContentDao(QCApplication.getInstance());
        return contentDao.existsByLocalId(event.getContent())
                || (event.getType() == EventType.quitTipShare)
                || (event.getType() == EventType.MoodUpdate)
                || (event.getType() == EventType.CountUpdate)
                || (event.getType() == EventType.MoodAndCountUpdate)
                || (event.getType() == EventType.quitCardShare)
                || (event.getType() == EventType.quitTipPost)
                || (event.getType() == EventType.supporterQuitTeam)
                || (event.getType() == EventType.quitterCheckInPrevious)
                || (event.getType() == EventType.moodRingShare)
                || (event.getType() == EventType.quitterMsgSupporters)
                || (event.getType() == EventType.completedGoal)
                || (event.getType() == EventType.addGoal)
                || (event.getType() == EventType.addMilestone)
                || (event.getType() == EventType.milestoneToday)
                || (event.getType() == EventType.Comment)
                || (event.getType() == EventType.smokeFree)
                || (event.getType() == EventType.visitedDoctor)
                || (event.getType() == EventType.createQuitFund)
                || (event.getType() == EventType.commentChild)
                || (event.getType() == EventType.innerCircleShare);
    }

    /**
     * Returns the milestone whose dueDate is nearest to now, in either direction. Each candidate
     * strictly nearer than the best so far is appended, so the last element appended is the
     * nearest, and on equal distances the earlier one in the list stays. Example: distances of 30,
     * 12, 12 and 4 days append the 30, the first 12 and the 4, and the 4 is returned. The list
     * must not be empty, or get(size - 1) throws; chooseMilestone only calls this with two or more
     * entries.
     */
    private MilestoneEvent closestMilestone(ArrayList<MilestoneEvent> futureMilestone) {
        ArrayList<MilestoneEvent> currentList = new ArrayList<>();
        long shortestTimeToNow = Long.MAX_VALUE;
        for (MilestoneEvent milestone : futureMilestone) {
            if (Math.abs(milestone.getDueDate() - com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()) < shortestTimeToNow) {
                shortestTimeToNow = Math.abs(milestone.getDueDate() - com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis());
                currentList.add(milestone);
            }
        }
        //return the last one from the all closest milestone
        return currentList.get(currentList.size() - 1);
    }

    /**
     * Picks the projection for a query by event type. Types without a case, such as
     * innerCircleShare, get an empty array, which Android's query builder treats like a null
     * projection, so every column is selected.
     */
    private String[] columnsFor(EventType eventType) {
        String[] result = {};
        switch (eventType) {
            case addGoal:
                result = goalColumns;
                break;
            case CountUpdate:
            case MedicationAdd:
            case MoodAndCountUpdate:
                result = moodCountColumns;
                break;
            case addMilestone:
                result = milestoneColumns;
                break;
            case MoodUpdate:
                result = moodColumns;
                break;
            case SurveyEvent:
                result = surveyColumns;
                break;
            case setTileState:
                result = tileStateColumns;
                break;
            case supporterBecameQuitter:
                result = supporterColumns;
                break;
            case MessageSend:
                result = messageColumns;
                break;
        }

        return result;
    }

    /**
     * Runs SELECT COUNT over eventTable with querySuffix appended verbatim. The suffix must start
     * with a space and carry its own WHERE keyword, with any values already quoted. Example: "
     * where type=3" yields "... FROM  eventTable where type=3". Returns 0 when no row comes back
     * or the query throws.
     */
    public int countEvents(String querySuffix) {
        SQLiteDatabase database = getDatabase();
        int result = 0;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery("SELECT COUNT (*) FROM  eventTable" + querySuffix, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Upserts one event by eventID. update returns the number of changed rows, and only when that
     * is 0 is the row inserted. The result is therefore the changed-row count, the new row id, -1
     * when the insert fails, or 0 when mapping or the update throws. Saving the same event twice
     * replaces the earlier row instead of adding a second one.
     */
    public long saveEvent(QCEvent event) {
        SQLiteDatabase database = getDatabase();
        long id = 0;

        try {
            ContentValues contentValues = EventDbMapper.toContentValues(event);
            // The string concatenation turns a null event id into the text "null", which is then
            // matched like any other id.
            id = database.update("eventTable", contentValues, "eventID=?", new String[]{"" + event.getEventId()});

            if (id < 1) {
                id = database.insert("eventTable", null, contentValues);
            }
        } catch (Exception ex) {
        }

        closeDatabase();
        return id;
    }

    /**
     * Applies saveEvent's upsert to each event in list order and returns the result for the last
     * event only; an empty list returns 0. An exception stops the loop: events already written
     * stay saved and the remaining ones are skipped.
     */
    public long saveEvents(ArrayList<? extends QCEvent> events) {
        SQLiteDatabase database = getDatabase();
        long id = 0;

        try {
            for (QCEvent event : events) {
                ContentValues contentValues = EventDbMapper.toContentValues(event);
                id = database.update("eventTable", contentValues, "eventID=?", new String[]{"" + event.getEventId()});

                if (id < 1) {
                    id = database.insert("eventTable", null, contentValues);
                }
            }
        } catch (Exception ex) {
        }

        closeDatabase();
        return id;
    }

    /**
     * Loads every row whose eventID matches and maps each one with the given type, in ascending
     * createdTimestamp order, so the newest row is the one returned. eventId is used as a LIKE
     * pattern, so % and _ inside it act as wildcards and ASCII letters match regardless of case.
     * setTileState uses the tile-state projection and all other types use allColumns. Returns null
     * when nothing matches.
     */
    public QCEvent getLatestEvent(String eventId, EventType eventType) {
        SQLiteDatabase database = getDatabase();
        QCEvent result = null;
        Cursor cursor = null;

        try {
            cursor = database.query(true, "eventTable", eventType.equals(EventType.setTileState) ?
                            tileStateColumns : allColumns,
                    "eventID like (?)", new String[]{"" + eventId}, null,
                    null, "createdTimestamp", null
            );
            if (cursor.moveToFirst()) {
                do {
                    result = EventDbMapper.fromCursorByType(cursor, eventType);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Looks first for the newest started milestone (startTime not null and not 0) of this type and person,
     * due no later than three months from now. Only when none is found does it fall back to
     * findMilestoneNearDue.
     */
    public MilestoneEvent getLatestMilestone(MilestoneType milestoneType, String person) {
        // Unlike findMilestoneNearDue, this query has no lower dueDate bound, so a started
        // milestone that fell due long ago still qualifies. LIMIT 1 means the loop reads at most
        // one row.
        SQLiteDatabase database = getDatabase();
        MilestoneEvent result = null;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery("SELECT * "
                            + " FROM  eventTable"
                            + " where type=?"
                            + " AND milestoneType=?"
                            + " AND person=?"
                            + " AND dueDate <= " + getMonthOffsetMillis(3) // in 3 months or less
                            + " AND startTime is not null AND startTime != 0"
                            + " ORDER BY createdTimestamp DESC LIMIT 1",
                    new String[]{String.valueOf(EventType.addMilestone.ordinal()),
                            String.valueOf(milestoneType.ordinal()), person});
            if (cursor.moveToFirst()) {
                do {
                    result = (MilestoneEvent) EventDbMapper.fromCursorByType(cursor, EventType.addMilestone);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Closed before the fallback, which opens and closes the connection itself.
        closeDatabase();
        if (result == null) {
            //no started milestone, fall back to one near its due date
            result = findMilestoneNearDue(milestoneType, person);
        }

        return result;
    }

    /**
     * Returns one column of the first row matching selection and selectionArgs, ordered by
     * createdTimestamp in the direction sortParam gives, for instance "DESC" for the newest. A
     * null sortParam leaves the order unspecified. Returns null when nothing matches or the query
     * throws. selectionArgs must not be null, because it is searched before the query runs.
     */
    public String getLatestColumnValue(String selection, ArrayList<String> selectionArgs, String columnName,
                                       String sortParam) {
        SQLiteDatabase database = getDatabase();
        String result = null;
        Cursor cursor = null;

        try {
            String orderBy = sortParam != null ? "createdTimestamp " + sortParam : sortParam;

            // milestones read the due date, inner circle shares and counts the creation time
            if (selectionArgs.contains(String.valueOf(EventType.addMilestone.ordinal()))
                    && columnName.contains("eventTime")) {
                columnName = "dueDate";
            } else if (selectionArgs.contains(String.valueOf(EventType.innerCircleShare.ordinal()))
                    || selection.contains(" IN ('" + EventType.CountUpdate.ordinal() + "', '" + EventType.MoodAndCountUpdate.ordinal() +
                    "')")) {
                columnName = "createdTimestamp";
            }

            // The limit "1" returns a single row, so the loop reads at most one value. getString
            // returns numeric timestamps as their decimal text.
            cursor = database.query("eventTable",
                    new String[]{columnName},
                    selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]),
                    null,
                    null,
                    orderBy,
                    String.valueOf("1"));

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex(columnName));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns every row of the given type, oldest createdTimestamp first, mapped with that type's
     * projection from columnsFor. The query is distinct, so rows identical in every projected
     * column appear once. An empty list means there are no rows or the query failed.
     */
    public ArrayList<QCEvent> getEventsByType(EventType eventType) {
        ArrayList<QCEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(eventType), "type = ?",
                    new String[]{"" + eventType.ordinal()}, null,
                    null, "createdTimestamp", null
            );
            if (cursor.moveToFirst()) {
                do {
                    result.add(EventDbMapper.fromCursorByType(cursor, eventType));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Fetches CountUpdate and MoodAndCountUpdate rows whose startTime lies in the inclusive range
     * from startInMillis to endInMillis, oldest first. It keeps only rows whose person equals the
     * current person's getJanrainId value, ignoring case. eventType does not narrow the rows; it
     * only picks the projection and the mapper case applied to both kinds. The kept events are
     * converted with SmokingEvent.toSmokingEvents.
     */
    public ArrayList<SmokingEvent> getCountUpdatesBetween(EventType eventType, long startInMillis, long endInMillis) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        ArrayList<QCEvent> result = new ArrayList<>();
        try {
            cursor = database.query("eventTable",
                    columnsFor(eventType),
                    "(type = ? OR type = ?) AND "
                            + "(startTime BETWEEN ? AND ?)",
                    new String[]{"" + EventType.CountUpdate.ordinal(), "" + EventType.MoodAndCountUpdate.ordinal(), "" + startInMillis, "" + endInMillis},
                    null, null, "startTime ASC ");

            if (cursor.moveToFirst()) {
                do {
                    QCEvent event = EventDbMapper.fromCursorByType(cursor, eventType);
                    // A row with a null person throws here, and the catch then returns only the
                    // events kept up to that point.
                    if (event.getPerson().equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                        result.add(event);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return SmokingEvent.toSmokingEvents(result);
    }

    /**
     * Like getEventsByType, but the SQL also requires an exact person match.
     */
    public ArrayList<QCEvent> getEventsByTypeAndPerson(EventType eventType, String person) {
        ArrayList<QCEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(eventType), "type = ? AND" +
                            " person = ?",
                    new String[]{"" + eventType.ordinal(), person}, null,
                    null, "createdTimestamp", null
            );
            if (cursor.moveToFirst()) {
                do {
                    result.add(EventDbMapper.fromCursorByType(cursor, eventType));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns one page of events, newest first, with querySuffix appended verbatim. As in
     * countEvents, the suffix must start with a space and include WHERE, so the same suffix works
     * for both methods. Example: startFrom 20 with pageSize 10 returns rows 21 to 30 of that
     * order. Each row is read with every column and mapped by the EventType whose ordinal is
     * stored in its type column.
     */
    public ArrayList<QCEvent> getEventsPage(String querySuffix, int startFrom, int pageSize) {
        ArrayList<QCEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery("SELECT *"
                            + " FROM  eventTable"
                            + querySuffix
                            + " ORDER BY createdTimestamp DESC "
                            + " LIMIT " + pageSize + " OFFSET " + startFrom,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A stored ordinal outside EventType.values() throws, and the page ends early
                    // with the rows mapped so far.
                    int typeNumber = cursor.getInt(cursor.getColumnIndex("type"));
                    result.add(EventDbMapper.fromCursorByType(cursor, EventType.values()[typeNumber]));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns every event whose type column, read as text, contains any of the 21 filters, newest
     * first. Comments are then dropped when their top parent cannot be shown, and article or
     * quit-card shares are dropped when their content row is gone. Each filter is a substring
     * match on the number, so "1" also matches 10, 11, 21 and any other type containing that
     * digit. A null filter becomes the pattern %null%, which matches no number.
     */
    public ArrayList<QCEvent> getEventsByTypeLike(String typeFilter1, String typeFilter2, String typeFilter3,
                                                  String typeFilter4, String typeFilter5, String typeFilter6,
                                                  String typeFilter7, String typeFilter8, String typeFilter9,
                                                  String typeFilter10, String typeFilter11, String typeFilter12,
                                                  String typeFilter13, String typeFilter14, String typeFilter15,
                                                  String typeFilter16, String typeFilter17, String typeFilter18,
                                                  String typeFilter19, String typeFilter20, String typeFilter21) {
        ArrayList<QCEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            String where = "SELECT *"
                    + " FROM  eventTable"
                    + " where type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " OR type LIKE ?"
                    + " ORDER BY createdTimestamp DESC ";

            // patterns in the order of the placeholders above
            String[] patterns = new String[]{
                    "%" + typeFilter1 + "%",
                    "%" + typeFilter2 + "%",
                    "%" + typeFilter3 + "%",
                    "%" + typeFilter4 + "%",
                    "%" + typeFilter5 + "%",
                    "%" + typeFilter6 + "%",
                    "%" + typeFilter7 + "%",
                    "%" + typeFilter8 + "%",
                    "%" + typeFilter9 + "%",
                    "%" + typeFilter10 + "%",
                    "%" + typeFilter11 + "%",
                    "%" + typeFilter16 + "%",
                    "%" + typeFilter21 + "%",
                    "%" + typeFilter12 + "%",
                    "%" + typeFilter13 + "%",
                    "%" + typeFilter14 + "%",
                    "%" + typeFilter17 + "%",
                    "%" + typeFilter18 + "%",
                    "%" + typeFilter19 + "%",
                    "%" + typeFilter20 + "%",
                    "%" + typeFilter15 + "%"};

            // All 21 conditions are joined by OR, so the order in which the patterns are bound
            // does not change which rows match.
            cursor = database.rawQuery(where, patterns);
            if (cursor != null) {
                // Created once and reused for every article and quit-card check in the loop.
                ContentDao contentDao = new ContentDao(QCApplication.getInstance());

                if (cursor.moveToFirst()) {
                    do {
                        int typeNumber = cursor.getInt(cursor.getColumnIndex("type"));
                        QCEvent event = EventDbMapper.fromCursorByType(cursor, EventType.values()[typeNumber]);

                        // Event kinds with no case here are always kept.
                        switch (event.getType()) {
                            case Comment:
                            case commentChild:
                                //only if the top parent event can be shown
                                if (isDisplayableEvent(event))
                                    result.add(event);
                                break;
                            case articleShare:
                            case quitCardShare:
                                //only if there is still a record in the content table
                                if (contentDao.existsByLocalId(event.getContent())) {
                                    result.add(event);
                                }
                                break;
                            default:
                                result.add(event);
                                break;
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns the mood events that have no stored row yet. An event counts as stored when a
     * MoodUpdate or MoodAndCountUpdate row has a createdTimestamp equal to its date. One query
     * runs per item, and an empty list returns at once without opening the database. Example:
     * incoming dates A and B, with only A stored, return a list holding just B. An exception
     * midway returns the items found before it.
     */
    public ArrayList<MoodEvent> findUnsavedItems(List<MoodEvent> mood) {
        ArrayList<MoodEvent> result = new ArrayList<>();

        if (mood.size() > 0) {
            SQLiteDatabase database = getDatabase();
            Cursor cursor = null;
            try {
                for (MoodEvent moodEvent : mood) {
                    cursor = database.query("eventTable",
                            null,
                            "createdTimestamp = ? AND type IN (" +
                                    EventType.MoodAndCountUpdate.ordinal() + ", " + EventType.MoodUpdate.ordinal() + ")",
                            new String[]{Long.toString(moodEvent.date)}, null, null, null
                    );
                    if (cursor.getCount() == 0) {
                        result.add(moodEvent);
                    }
                    // Closed on every pass because the variable is reassigned on the next pass;
                    // the finally block only sees the last cursor.
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            closeDatabase();
        }

        return result;
    }

    /**
     * Upserts a stored event, matching an existing row by either getEventDescription2 or
     * getEventId, so a row stored under either key is overwritten. If the two keys match two
     * different rows, both receive the same values. When nothing matches, a new row is inserted.
     * Returns false only when that insert reports -1. There is no catch, so exceptions reach the
     * caller, but the finally block still closes the database.
     */
    public boolean saveEventUpdate(StoredEvent storedEvent) {
        SQLiteDatabase db = getDatabase();
        boolean result = true;
        try {
            ContentValues contentValues;
            contentValues = EventDbMapper.toContentValues(storedEvent);
            if (db.update("eventTable", contentValues,
                    "eventID = ? OR eventID = ?",
                    new String[]{storedEvent.getEventDescription2(), storedEvent.getEventId()}
            ) < 1) {
                if (db.insert("eventTable", null, contentValues) == -1) {
                    result = false;
                }
            }
        } finally {
            closeDatabase();
        }

        return result;
    }

    /**
     * Runs the caller's where clause and arguments unchanged and reports whether any row matches.
     * A null where has no filter, so the answer is whether the table has any rows at all. A query
     * error returns false.
     */
    public boolean existsWhere(String where, String[] args) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        boolean exists = false;

        try {
            cursor = database.query(
                    "eventTable",
                    null,
                    where,
                    args,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return exists;
    }

    /**
     * Counts the rows whose parentEvent equals parentId by reading the cursor's row count. A null
     * parentId cannot be bound as a query argument, so it throws, and the catch returns 0.
     */
    public int countChildEvents(String parentId) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = database.rawQuery("SELECT *"
                            + " FROM  eventTable"
                            + " where parentEvent=?",
                    new String[]{parentId});
            result = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Saves events, and clears badge notification if appropriate
     */
    public long saveEventsAndNotify(ArrayList<? extends QCEvent> events) {
        // Runs the same per-event upsert as saveEvents and returns the same last-event value. It
        // also raises the app badge count once for each newly inserted event that passes the
        // checks below.
        SQLiteDatabase database = getDatabase();
        long id = 0;

        try {
            for (QCEvent event : events) {
                ContentValues contentValues = EventDbMapper.toContentValues(event);
                id = database.update("eventTable", contentValues, "eventID=?", new String[]{"" + event.getEventId()});

                // Becomes false only when the update matched nothing and an insert ran, so
                // re-saving an event that is already stored never raises the badge again.
                boolean eventExists = true;
                if (id < 1) {
                    id = database.insert("eventTable", null, contentValues);
                    eventExists = false;
                }

                // determine if this will trigger a notification
                if (event.getType() != null && !TextUtils.isEmpty(event.getNotificationScreenText()) &&
                        id >= 0 && !(event.getType().ordinal() == EventType.CountUpdate.ordinal() && event.getPosition() <= 0) &&
                        !(event.getType().ordinal() == EventType.innerCircleShare.ordinal() && event.getContent().equalsIgnoreCase("Yes")) &&
                        !((event.getType().ordinal() == EventType.Comment.ordinal()
                                || event.getType().ordinal() == EventType.commentChild.ordinal()) &&
                                event.getPerson().equals(PersonManager.getInstance().getCurrentPerson().getJanrainId())) &&
                        !eventExists) {   // if event did not exist before

                    AppSyncManager.incrementBadgeCount();
                }
            }

            // track the last time our badge was cleared
            SharedPreferencesStore monitorPrefs = new SharedPreferencesStore(QCApplication.getInstance());
            // Written after the loop whether or not any badge was raised. An exception inside the
            // loop skips this write, along with the remaining events.
            monitorPrefs.setTimeOfLastBadgeUpdated(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis());
        } catch (Exception ex) {
        }

        closeDatabase();
        return id;
    }

    /**
     * Uses the same query and mapping as getEventsByType.
     */
    public ArrayList<QCEvent> getEventsOfType(EventType eventType) {
        ArrayList<QCEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(eventType), "type = ?",
                    new String[]{"" + eventType.ordinal()}, null,
                    null, "createdTimestamp", null
            );
            if (cursor.moveToFirst()) {
                do {
                    result.add(EventDbMapper.fromCursorByType(cursor, eventType));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Counterpart of findUnsavedItems for smoke counts: a SmokeEvent is unsaved when no
     * CountUpdate or MoodAndCountUpdate row has a createdTimestamp equal to its date. An empty
     * list returns at once without opening the database.
     */
    public ArrayList<SmokeEvent> findUnsavedCounts(List<SmokeEvent> events) {
        ArrayList<SmokeEvent> result = new ArrayList<>();

        if (events.size() > 0) {
            SQLiteDatabase database = getDatabase();
            Cursor cursor = null;
            try {
                for (SmokeEvent smokeEvent : events) {
                    cursor = database.query("eventTable",
                            null,
                            "createdTimestamp = ? AND type IN (" +
                                    EventType.CountUpdate.ordinal() + ", " + EventType.MoodAndCountUpdate.ordinal() + ")",
                            new String[]{Long.toString(smokeEvent.date)}, null, null, null
                    );
                    if (cursor.getCount() == 0) {
                        result.add(smokeEvent);
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            closeDatabase();
        }

        return result;
    }

    /**
     * Overwrites every row whose createdTimestamp or eventID matches the event with the event's
     * full content values, so a row stored under another id but with the same creation time is
     * rewritten too. Nothing is inserted when neither key matches, and errors are ignored.
     */
    public void updateEventTimestamp(QCEvent event) {
        SQLiteDatabase database = getDatabase();

        try {
            ContentValues contentValues = EventDbMapper.toContentValues(event);
            database.update("eventTable", contentValues, "createdTimestamp = ? OR eventID = ?",
                    new String[]{"" + event.getCreatedTimestamp(), "" + event.getEventId()});
        } catch (Exception ex) {
        }

        closeDatabase();
    }

    /**
     * True when at least one row of the given type belongs to exactly this person. Only the type
     * column is selected, because only the row count is used.
     */
    public boolean hasEventForPerson(EventType eventType, String person) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
            cursor = database.query("eventTable",
                    new String[]{"type"},
                    "type = ? AND person = ?",
                    new String[]{"" + eventType.ordinal(), person},
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Counts rows with type code 1 whose parentEvent is currentPerson. For each of those rows it
     * then adds the rows with type code 17 whose parentEvent is that row's eventID. Example: two
     * first-level rows that have 3 and 0 such children give 2 + 3 = 5.
     */
    public int countTeamEvents(String currentPerson) {

        ArrayList<String> ids = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = database.rawQuery("SELECT *"
                            + " FROM  eventTable"
                            + " where parentEvent=?"
                            + " AND type=?",
                    new String[]{currentPerson, String.valueOf(1)});

            result = cursor.getCount();

            result = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getString(cursor.getColumnIndex("eventID")));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Each child query reuses the cursor variable, so every cursor is closed before the
            // next one opens.
            for (String id : ids) {
                cursor = database.rawQuery("SELECT eventID"
                                + " FROM  eventTable"
                                + " where parentEvent=?"
                                + " AND type=?",
                        new String[]{id, String.valueOf(17)});
                result += cursor.getCount();
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Deletes every row whose type equals the given ordinal; errors are ignored.
     */
    public void deleteEventsByType(EventType eventType) {
        SQLiteDatabase database = getDatabase();

        try {
            database.delete("eventTable", "type = ?", new String[]{String.valueOf(eventType.ordinal())});
        } catch (Exception ex) {
        }

        closeDatabase();
    }

    /**
     * Reports whether the summed count exceeded 3 on three consecutive days after the current
     * person's latest inner circle share whose content is "Yes". It checks only when that share is
     * newer than the quit goal start date and at least three whole days old; otherwise the result
     * is false without touching the count rows.
     */
    public boolean hasRecentCountStreak() {
        QCEvent event = getInnerCircleShare(PersonManager.getInstance().getCurrentPerson().getJanrainId());
        boolean haveStreak = false;

        if (event != null) {
            long countStartDate = event.getCreatedTimestamp();
            if (countStartDate > SharedPreferencesStore.getQuitGoalStartDate()) {
                int daysBetween = (int) DateUtils.daysBetween(countStartDate, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis());
                if (daysBetween >= 3) {
                    SQLiteDatabase database = getDatabase();
                    int daysInARow = 0;

                    try {
                        // Scans backwards one day (86400000 ms) at a time, from daysBetween days
                        // after the share down to the day after it. Each day sums the count column
                        // of all CountUpdate and MoodAndCountUpdate rows whose startTime lies
                        // within that day, and a day at or under 3 resets the run. Example:
                        // daysBetween 5 checks days +5, +4, +3, +2, +1, and sums of 4, 6 and 5 on
                        // days +5 to +3 give a streak at +3 and stop the loop. The share's own day
                        // is never checked.
                        for (int i = daysBetween; i > 0; i--) {
                            long count = DatabaseUtils.longForQuery(database,
                                    "SELECT SUM ( count )"
                                            + " FROM eventTable"
                                            + " WHERE ( type = ? OR type = ? )"
                                            + " AND startTime >= ? "
                                            + "AND startTime <= ? ",
                                    new String[]{"" + EventType.CountUpdate.ordinal(), "" + EventType.MoodAndCountUpdate.ordinal(),
                                            "" + com.pelletix.us.pfizerdefaultmodule.util.DateUtils.startOfDay(countStartDate + (i * 86400000L)),
                                            "" + com.pelletix.us.pfizerdefaultmodule.util.DateUtils.endOfDay(countStartDate + (i * 86400000L))});

                            if (count > 3) {
                                daysInARow += 1;
                            } else {
                                daysInARow = 0;
                            }
                            if (daysInARow == 3) {
                                haveStreak = true;
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        // The connection is opened only inside the three-day branch and is closed
                        // here whether the scan finished, stopped early or threw.
                        closeDatabase();
                    }
                }
            }
        }

        return haveStreak;
    }

    /**
     * Returns the parentEvent of the row with this eventID. With duplicate ids the last row read
     * wins, and null is returned when no row matches.
     */
    public String getParentEventId(String eventId) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        String result = null;
        try {
            cursor = database.rawQuery("SELECT parentEvent"
                    + " FROM  eventTable"
                    + " where eventID=?", new String[]{eventId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result = cursor.getString(0);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Sums the count column of CountUpdate and MoodAndCountUpdate rows whose startTime falls in
     * the 24 hours up to and including the creation time of the current person's latest "Yes"
     * inner circle share. Returns true only when that sum is 0. Returns false when there is no
     * such share, when the share is not newer than the quit goal start date, or when the query
     * throws.
     */
    public boolean hasCountToday() {
        QCEvent event = getInnerCircleShare(PersonManager.getInstance().getCurrentPerson().getJanrainId());
        boolean haveCount = false;

        if (event != null) {
            long countStartDate = event.getCreatedTimestamp();
            if (countStartDate > SharedPreferencesStore.getQuitGoalStartDate()) {
                SQLiteDatabase database = getDatabase();

                try {
                    long count = DatabaseUtils.longForQuery(database,
                            "SELECT SUM ( count )"
                                    + " FROM eventTable"
                                    + " WHERE ( type = ? OR type = ? )"
                                    + " AND startTime >= ? "
                                    + "AND startTime <= ? ",
                            new String[]{String.valueOf(EventType.CountUpdate.ordinal()), String.valueOf(EventType.MoodAndCountUpdate.ordinal()),
                                    String.valueOf(countStartDate - 86400000L), String.valueOf(countStartDate)});

                    if (count == 0) {
                        haveCount = true;
                    }
                } catch (Exception ex) {
                } finally {
                    closeDatabase();
                }
            }
        }

        return haveCount;
    }

    /**
     * A distinct query over the type column alone, used only to learn whether any row of this type
     * exists.
     */
    public boolean hasEventType(EventType eventType) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
            cursor = database.query(true, "eventTable",
                    new String[]{"type"},
                    "type = ?",
                    new String[]{"" + eventType.ordinal()},
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns the stored type ordinal for an eventID. 0 is also returned for an unknown id, so a
     * caller that indexes EventType.values() with the result gets the first constant.
     */
    public int getEventType(String eventId) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = database.rawQuery("SELECT type"
                    + " FROM  eventTable"
                    + " where eventID=?", new String[]{eventId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result = cursor.getInt(0);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns every row of the given type mapped with its projection, ordered by the milestoneType
     * column rather than by creation time.
     */
    public ArrayList<QCEvent> getEventsByMilestoneType(EventType eventType) {
        ArrayList<QCEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(eventType), "type = ? ",
                    new String[]{"" + eventType.ordinal()}, null,
                    null, "milestoneType", null
            );
            if (cursor.moveToFirst()) {
                do {
                    result.add(EventDbMapper.fromCursorByType(cursor, eventType));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }


    /**
     * Returns the person column for this eventID, or null when no row matches; with duplicate ids
     * the last row read wins.
     */
    public String getEventPerson(String eventId) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        String result = null;

        try {
            cursor = database.rawQuery("SELECT person"
                    + " FROM  eventTable"
                    + " where eventID=?", new String[]{eventId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result = cursor.getString(0);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Reads the whole row and takes quitTeamId by column name; returns null when no row matches.
     */
    public String getQuitTeamId(String eventId) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        String result = null;

        try {
            cursor = database.rawQuery("SELECT *"
                    + " FROM  eventTable"
                    + " where eventID=?", new String[]{eventId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("quitTeamId"));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns the newest innerCircleShare row for this person whose content is exactly "Yes",
     * mapped through fromCursorByContent rather than by type. columnsFor gives this type an empty
     * projection, so every column is read. hasRecentCountStreak and hasCountToday count from its
     * createdTimestamp.
     */
    public QCEvent getInnerCircleShare(String person) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        QCEvent result = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(EventType.innerCircleShare),
                    "type = ? AND person = ? AND "
                            + "content = ? ",
                    new String[]{"" + EventType.innerCircleShare.ordinal(), person, "Yes"},
                    null, null, "createdTimestamp DESC", String.valueOf(1)
            );
            if (cursor.moveToFirst()) {
                result = EventDbMapper.fromCursorByContent(cursor, "Yes");
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    // matches either the event description or the event id
    public StoredEvent getTileState(String eventIdOrDescription) {
        // When several rows share the key, the descending createdTimestamp order and the limit of
        // one return the newest. Returns null when none match.
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        StoredEvent result = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(EventType.setTileState),
                    "type = ? AND ( eventDescription = ? OR "
                            + "eventID = ? )",
                    new String[]{String.valueOf(EventType.setTileState.ordinal()),
                            eventIdOrDescription, eventIdOrDescription},
                    null, null, "createdTimestamp DESC", String.valueOf(1)
            );
            if (cursor.moveToFirst()) {
                result = (StoredEvent) EventDbMapper.fromCursorByType(cursor, EventType.setTileState);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }

    /**
     * Returns every setTileState row whose eventDescription equals the argument, newest first. The
     * argument is compared with eventDescription only, never with eventID.
     */
    public ArrayList<StoredEvent> getTileStatesByDescription(String trophyEventId) {
        ArrayList<StoredEvent> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query(true, "eventTable", columnsFor(EventType.setTileState),
                    "type = ? AND eventDescription=?",
                    new String[]{"" + EventType.setTileState.ordinal(), trophyEventId},
                    null, null, "createdTimestamp DESC", null
            );
            if (cursor.moveToFirst()) {
                do {
                    result.add((StoredEvent) EventDbMapper.fromCursorByType(cursor, EventType.setTileState));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return result;
    }
}
