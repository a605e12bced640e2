/*
 * Converts app events to and from rows of one event table. toContentValues picks a per-type
 * builder from the event's EventType and casts the event to the matching concrete class.
 * fromCursorByType does the reverse: it chooses a constructor from a caller-supplied EventType and
 * reads the cursor's current row by column name. Most builders write one shared set of columns
 * (ids, timestamps, texts, recipients, the type ordinal, quitTeamId) plus a few type-specific
 * ones, and the readers pass those columns back in constructor argument order. Enums are stored as
 * ordinals and rebuilt with values()[n], so the order of the EventType, MoodEventType and
 * MilestoneType constants is part of the stored format.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.checkin.CheckInPreviousEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentChildEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.QuittersCircle.model.event.goal.CompletedGoalEvent;
import com.pelletix.us.QuittersCircle.model.event.day1.ArticleDay1Event;
import com.pelletix.us.QuittersCircle.model.event.day2.ArticleDay2Event;
import com.pelletix.us.QuittersCircle.model.event.doctor.DoctorVisitEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.model.event.sorted.SortableEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.milestonetoday.MilestoneTodayEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.moodcount.MoodAndCountEvent;
import com.pelletix.us.QuittersCircle.model.event.moodring.MoodRingEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quitfund.CreateQuitFundEvent;
import com.pelletix.us.QuittersCircle.model.event.quittermessage.QuitterMessageEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipPostEvent;
import com.pelletix.us.QuittersCircle.model.event.smokefree.SmokeFreeEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.supporter.SupporterQuitEvent;
import com.pelletix.us.QuittersCircle.model.event.supporterquitteam.SupporterQuitTeamEvent;
import com.pelletix.us.QuittersCircle.model.event.survey.SurveyEvent;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.event.week1.Week1Event;
import com.pelletix.us.QuittersCircle.model.event.week2.Week2Event;

import java.util.ArrayList;

import static com.pelletix.us.QuittersCircle.Utils.AppUtils.getColumnIndex;

/**
 * Handles all object <-> sql mapping for QCEvents and events
 */
class EventDbMapper {

    /**
     * Entry point -- this translates the QCEvent into the appropriate ContentValues
     * object, based on the type. Types without a mapping give empty ContentValues.
     * @param event The QCEvent to translate
     * @return The appropriate ContentValues object
     */
    public static ContentValues toContentValues(QCEvent event) {
        // getType() must return a non-null value, because switching on a null enum throws
        // NullPointerException. Each case casts the event, either inside its builder or inline, so
        // an event whose class does not match its type fails with ClassCastException. Paired types
        // such as milestoneToday and NCMilestoneToday share one builder, so their rows differ only
        // in the stored type ordinal.
        switch (event.getType()) {
            case day1:
                return day1ToValues(event);
            case day2:
                return day2ToValues(event);
            case week1:
                return week1ToValues(event);
            case week2:
                return week2ToValues(event);
            case milestoneToday:
                return milestoneTodayToValues(event);
            case NCMilestoneToday:
                return milestoneTodayToValues(event);
            case articleShare:
                return articleShareToValues(event);
            case NCArticleShare:
                return articleShareToValues(event);
            case quitTipShare:
                return quitTipShareToValues(event);
            case NCQuitTipShare:
                return quitTipShareToValues(event);
            case quitTipPost:
                return quitTipPostToValues(event);
            case quitterMsgSupporters:
                return quitterMsgSupportersToValues(event);
            case innerCircleShare:
                return innerCircleShareToValues(event);
            case quitCardShare:
                return quitCardShareToValues(event);
            case NCQuitCardShare:
                return quitCardShareToValues(event);
            case moodRingShare:
                return moodRingShareToValues(event);
            case NCSharedMoodRing:
                return moodRingShareToValues(event);
            case supporterQuitTeam:
                return supporterQuitTeamToValues(event);
            case NCsupporterQuitTeam:
                return supporterQuitTeamToValues(event);
            case supporterBecameQuitter:
                // The column layout for this type comes from SupporterQuitEvent's own
                // toContentValues, not from a builder in this class. fromCursorByType reads such
                // rows back through the SupporterQuitEvent cursor constructor.
                return ((SupporterQuitEvent) event).toContentValues();
            case NCPreviousDayQuitterCheckIn:
                return checkInPreviousToValues(event);
            case quitterCheckInPrevious:
                return checkInPreviousToValues(event);
            case NCQuitterCheckIn:
                // a check-in is stored according to the concrete event it carries
                if (event instanceof SmokingEvent) {
                    return countUpdateToValues(event);
                }
                if (event instanceof MoodEvent) {
                    return moodUpdateToValues(event);
                }
                // Any other object falls through to the mood-and-count layout. Its cast requires a
                // MoodAndCountEvent, so an event of some other class throws ClassCastException
                // here.
                return moodAndCountToValues(event);
            case quitterCheckIn:
                return moodAndCountToValues(event);
            case MoodAndCountUpdate:
                return moodAndCountToValues(event);
            case CountUpdate:
                return countUpdateToValues(event);
            case MoodUpdate:
                return moodUpdateToValues(event);
            case MessageSend:
                return messageToValues(event);
            case Comment:
                return messageToValues(event);
            case commentChild:
                return commentChildToValues(event);
            case addGoal:
                return goalToValues(event);
            case NCaddGoal:
                return goalToValues(event);
            case completedGoal:
                return completedGoalToValues(event);
            case NCCompletedGoal:
                return completedGoalToValues(event);
            case addMilestone:
                return milestoneToValues(event);
            case NCaddMilestone:
                return milestoneToValues(event);
            case visitedDoctor:
                return visitedDoctorToValues(event);
            case MedicationAdd:
                return medicationAddToValues(event);
            case smokeFree:
                return smokeFreeToValues(event);
            case createQuitFund:
                return createQuitFundToValues(event);
            case SurveyEvent:
                // Surveys and tile-state events supply their own column sets. Their cursor
                // constructors in fromCursorByType handle the reverse direction.
                return ((SurveyEvent) event).toContentValues();
            case setTileState:
                return ((StoredEvent) event).toContentValues();
        }
        // Only types with no case above reach this line. Empty ContentValues carries no columns,
        // so there is nothing to insert or update for such events.
        return new ContentValues();
    }

    /**
     * Entry point for QCEvent creation from a sql Cursor, only returns a specific object if passed
     * a mapped EventType. Unknown types give a plain QCEvent.
     * @param cursor The entry set providing information for the object
     * @param eventType The type of the object being created
     * @return The QCEvent combining the data from the cursor and the data from the event type
     */
    public static QCEvent fromCursorByType(Cursor cursor, EventType eventType) {
        // The concrete class comes from the eventType argument, but the object's own type field is
        // decoded from the row's type column. The two can differ if the caller passes a type other
        // than the stored one. The cursor must already be positioned on the row to read, since
        // every reader calls column getters directly without moving it.
        switch (eventType) {
            case day1:
                return day1FromCursor(cursor);
            case day2:
                return day2FromCursor(cursor);
            case week1:
                return week1FromCursor(cursor);
            case week2:
                return week2FromCursor(cursor);
            case milestoneToday:
                return milestoneTodayFromCursor(cursor);
            case NCMilestoneToday:
                return milestoneTodayFromCursor(cursor);
            case articleShare:
                return articleShareFromCursor(cursor);
            case NCArticleShare:
                return articleShareFromCursor(cursor);
            case quitTipShare:
                return quitTipShareFromCursor(cursor);
            case NCQuitTipShare:
                return quitTipShareFromCursor(cursor);
            case quitTipPost:
                return quitTipPostFromCursor(cursor);
            case quitterMsgSupporters:
                return quitterMsgFromCursor(cursor);
            case innerCircleShare:
                return innerCircleShareFromCursor(cursor);
            case quitCardShare:
                return quitCardShareFromCursor(cursor);
            case NCQuitCardShare:
                return quitCardShareFromCursor(cursor);
            case moodRingShare:
                return moodRingFromCursor(cursor);
            case NCSharedMoodRing:
                return moodRingFromCursor(cursor);
            case supporterQuitTeam:
                return supporterQuitTeamFromCursor(cursor);
            case NCsupporterQuitTeam:
                return supporterQuitTeamFromCursor(cursor);
            // These three classes read their own columns in cursor constructors, the counterpart
            // of the inline toContentValues calls in the writing switch.
            case supporterBecameQuitter:
                return new SupporterQuitEvent(cursor);
            case NCPreviousDayQuitterCheckIn:
                return checkInPreviousFromCursor(cursor);
            case quitterCheckInPrevious:
                return checkInPreviousFromCursor(cursor);
            // Every NCQuitterCheckIn row is rebuilt as a MoodAndCountEvent, whichever of the three
            // write layouts chosen in toContentValues produced it. The reader asks for the
            // moodType, startTime, endTime and count columns each time.
            case NCQuitterCheckIn:
                return moodAndCountFromCursor(cursor);
            case quitterCheckIn:
                return moodAndCountFromCursor(cursor);
            case MoodAndCountUpdate:
                return moodAndCountFromCursor(cursor);
            // Count updates come back as SmokingEvent and mood updates as MoodEvent, matching the
            // classes their builders cast to.
            case CountUpdate:
                return countUpdateFromCursor(cursor);
            case MoodUpdate:
                return moodUpdateFromCursor(cursor);
            case MessageSend:
                return messageFromCursor(cursor);
            case Comment:
                return messageFromCursor(cursor);
            case commentChild:
                return commentChildFromCursor(cursor);
            case addGoal:
                return addGoalFromCursor(cursor);
            case NCaddGoal:
                return addGoalFromCursor(cursor);
            case completedGoal:
                return completedGoalFromCursor(cursor);
            case NCCompletedGoal:
                return completedGoalFromCursor(cursor);
            case addMilestone:
                return addMilestoneFromCursor(cursor);
            case NCaddMilestone:
                return addMilestoneFromCursor(cursor);
            case visitedDoctor:
                return visitedDoctorFromCursor(cursor);
            case MedicationAdd:
                return medicationAddFromCursor(cursor);
            case smokeFree:
                return smokeFreeFromCursor(cursor);
            case createQuitFund:
                return createQuitFundFromCursor(cursor);
            case SurveyEvent:
                return new SurveyEvent(cursor);
            case setTileState:
                return new StoredEvent(cursor);
        }
        // Unmapped types get a bare QCEvent built without touching the cursor. This is the reading
        // counterpart of the empty ContentValues that toContentValues returns.
        return new QCEvent();
    }

    /**
     * Builds an InnerCircleShareEvent from the cursor if its content matches the given text.
     * @param cursor The source of information for the new object
     * @param content If the content text for the Cursored object matches this string, ignoring case
     * @return The InnerCircleShareEvent, or null if no match occurs
     */
    public static QCEvent fromCursorByContent(Cursor cursor, String content) {
        // Only the content column is read to decide. The whole row is read only after a match.
        String objectContent = cursor.getString(getColumnIndex(cursor, "content"));

        // The stored text is the receiver, so a null content column throws NullPointerException,
        // while a null query just returns false. Matching ignores case: stored "Quit Today"
        // matches a query of "quit today" but not "quit today!".
        if (objectContent.equalsIgnoreCase(content)){
            // A match always yields an InnerCircleShareEvent through the same reader that
            // fromCursorByType uses for innerCircleShare. The stored type ordinal is still decoded
            // into the object's type field.
            return innerCircleShareFromCursor(cursor);
        }
        // No match is reported as null, not as an empty event, so callers must check the result
        // before use.
        return null;
    }

    // region to/from Cursor

    private static ContentValues day1ToValues(QCEvent eventObject) {
        // Only the day1 case routes here, and the cast requires an ArticleDay1Event.
        ArticleDay1Event event = (ArticleDay1Event) eventObject;

        // The keys are the table's column names and must stay identical to the strings
        // day1FromCursor reads. A misspelt key writes to a different or nonexistent column without
        // any compile error.
        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        // Child events are not persisted. An empty string is stored, and the readers supply a new
        // empty list in this slot.
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        // Reminders are handled the same way as children: an empty string in the row, and an empty
        // list after reading.
        values.put("reminders", "");
        // The type is stored as its enum ordinal. A constant declared fourth in EventType is
        // written as 3, so inserting or reordering EventType constants changes what existing rows
        // decode to.
        values.put("type", event.getType().ordinal());
        // joinRecipientList flattens the recipients into one string. The readers pass that string
        // back to the constructor unchanged.
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        // The quitTeamId column holds getExtraText(), and day1FromCursor passes it back as the
        // constructor's last argument.
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Reads back every column day1ToValues writes except childrenEvents and reminders, whose slots
     * receive new empty lists. Arguments are positional, so swapping two adjacent String columns
     * here would still compile but silently exchange the fields.
     */
    private static QCEvent day1FromCursor(Cursor cursor) {
        // EventType.values()[n] turns the stored ordinal back into a constant. If EventType has k
        // constants, any stored n of k or more, or a negative n, throws
        // ArrayIndexOutOfBoundsException.
        ArticleDay1Event event = new ArticleDay1Event(

                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }

    /**
     * Writes the same fourteen columns as day1ToValues, with "" in childrenEvents and reminders.
     * Only the cast target differs, so the event must be an ArticleDay2Event.
     */
    private static ContentValues day2ToValues(QCEvent eventObject) {
        ArticleDay2Event event = (ArticleDay2Event) eventObject;


        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Mirrors day1FromCursor column for column and builds an ArticleDay2Event. Its two new
     * ArrayList arguments fill the child-event and reminder slots.
     */
    private static QCEvent day2FromCursor(Cursor cursor) {
        ArticleDay2Event event = new ArticleDay2Event(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }

    /**
     * Week1Event rows use the base column set: ids, timestamps, texts, recipients, type ordinal
     * and quitTeamId. No type-specific columns are added.
     */
    private static ContentValues week1ToValues(QCEvent eventObject) {
        Week1Event event = (Week1Event) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Builds a Week1Event from the same fourteen-argument pattern used by the day readers.
     * eventTime and createdTimestamp are read with getLong, the rest of the scalar columns with
     * getString.
     */
    private static QCEvent week1FromCursor(Cursor cursor) {
        Week1Event event = new Week1Event(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }

    /**
     * The week2 type only. The layout matches week1ToValues exactly, so the two kinds are told
     * apart solely by the type ordinal.
     */
    private static ContentValues week2ToValues(QCEvent eventObject) {
        Week2Event event = (Week2Event) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Reads back the columns of week2ToValues into a Week2Event. The argument order is the same as
     * in week1FromCursor.
     */
    private static QCEvent week2FromCursor(Cursor cursor) {
        Week2Event event = new Week2Event(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * Shared by milestoneToday and NCMilestoneToday. Both write identical columns, and the type
     * ordinal taken from the event records which of the two it was.
     */
    private static ContentValues milestoneTodayToValues(QCEvent eventObject) {
        MilestoneTodayEvent event = (MilestoneTodayEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;

    }

    /**
     * Used for both milestone-today types. The class is always MilestoneTodayEvent, and the type
     * field reflects whichever ordinal the row stored.
     */
    private static QCEvent milestoneTodayFromCursor(Cursor cursor) {
        MilestoneTodayEvent event = new MilestoneTodayEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * Article shares add moodType, startTime and endTime to the base columns, which the plainer
     * builders above do not write.
     */
    private static ContentValues articleShareToValues(QCEvent eventObject) {
        ArticleEvent event = (ArticleEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        // moodType and startTime are given empty strings here. articleShareFromCursor reads
        // neither column.
        values.put("moodType", "");
        values.put("startTime", "");
        // endTime stores getLastUpdated(). The article reader passes no endTime value to the
        // constructor.
        values.put("endTime", event.getLastUpdated());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    private static QCEvent articleShareFromCursor(Cursor cursor) {
        // The empty string literal in the slot before quitTeamId is not read from the cursor. It
        // is passed for every article row loaded here, for both articleShare and NCArticleShare.
        ArticleEvent event = new ArticleEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                "",
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }

    /**
     * Shared by quitTipShare and NCQuitTipShare. The layout matches articleShareToValues: moodType
     * and startTime are empty strings, and endTime is the last-updated time.
     */
    private static ContentValues quitTipShareToValues(QCEvent eventObject) {
        QuitTipEvent event = (QuitTipEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("moodType", "");
        values.put("startTime", "");
        values.put("endTime", event.getLastUpdated());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Quit-tip posts use the same extended layout as tip shares, including endTime from
     * getLastUpdated(). They are cast to QuitTipPostEvent instead.
     */
    private static ContentValues quitTipPostToValues(QCEvent eventObject) {
        QuitTipPostEvent event = (QuitTipPostEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("moodType", "");
        values.put("startTime", "");
        values.put("endTime", event.getLastUpdated());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * The QuitTipPostEvent constructor takes no id, so the first cursor value passed is
     * createdTimestamp. eventID is applied after construction.
     */
    private static QCEvent quitTipPostFromCursor(Cursor cursor) {
        QuitTipPostEvent event = new QuitTipPostEvent(
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );
        // Assigns the row's stored id after the constructor runs. Without this call the loaded
        // event would keep whatever id the constructor leaves, and later writes keyed on eventID
        // would not refer to this row.
        event.setEventId(cursor.getString(getColumnIndex(cursor, "eventID")));

        return event;
    }
    /**
     * Same shape as quitTipPostFromCursor: the constructor takes no id, and setEventId supplies it
     * from the row afterwards.
     */
    private static QCEvent quitTipShareFromCursor(Cursor cursor) {
        QuitTipEvent event = new QuitTipEvent(
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );
        // Must come after construction so the stored eventID, rather than any constructor-assigned
        // value, is what the returned event carries.
        event.setEventId(cursor.getString(getColumnIndex(cursor, "eventID")));

        return event;
    }


    /**
     * Shared by quitCardShare and NCQuitCardShare. Beyond the base columns it writes "" into
     * moodType and startTime and the last-updated time into endTime.
     */
    private static ContentValues quitCardShareToValues(QCEvent eventObject) {
        QuitCardEvent event = (QuitCardEvent) eventObject;


        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("moodType", "");
        values.put("startTime", "");
        values.put("endTime", event.getLastUpdated());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Builds a QuitCardEvent with the id passed directly to the constructor, unlike the quit-tip
     * readers. The extra moodType, startTime and endTime columns are not read.
     */
    private static QCEvent quitCardShareFromCursor(Cursor cursor) {
            QuitCardEvent event = new QuitCardEvent(
                    cursor.getString(getColumnIndex(cursor, "eventID")),
                    cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                    cursor.getString(getColumnIndex(cursor, "eventDescription")),
                    cursor.getString(getColumnIndex(cursor, "parentEvent")),
                    new ArrayList<>(),
                    cursor.getString(getColumnIndex(cursor, "content")),
                    cursor.getString(getColumnIndex(cursor, "person")),
                    new ArrayList<>(),
                    EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                    cursor.getString(getColumnIndex(cursor, "recipientList")),
                    cursor.getLong(getColumnIndex(cursor, "eventTime")),
                    cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                    cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                    cursor.getString(getColumnIndex(cursor, "quitTeamId"))
            );

        return event;
    }


    /**
     * Mood-ring shares add one column, moodType, holding the MoodEventType ordinal. No startTime
     * or endTime is written.
     */
    private static ContentValues moodRingShareToValues(QCEvent eventObject) {
        MoodRingEvent event = (MoodRingEvent) eventObject;


        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        // A null getMoodEventType() would throw NullPointerException on ordinal(), so a mood-ring
        // event needs its mood set before it is stored. The ordinal is what moodRingFromCursor
        // decodes.
        values.put("moodType", event.getMoodEventType().ordinal());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Shared by moodRingShare and NCSharedMoodRing. Unlike the other readers in this group, the
     * constructor takes the decoded mood last, after quitTeamId.
     */
    private static QCEvent moodRingFromCursor(Cursor cursor) {
        // MoodEventType.values()[n] restores the mood. A row stored with ordinal 2 comes back as
        // the third declared constant, so reordering MoodEventType changes what existing rows
        // decode to.
        MoodRingEvent event = new MoodRingEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId")),
                MoodEventType.values()[cursor.getInt(getColumnIndex(cursor, "moodType"))]
        );

        return event;
    }


    /**
     * Shared by supporterQuitTeam and NCsupporterQuitTeam, using only the base columns. The type
     * ordinal distinguishes the two kinds.
     */
    private static ContentValues supporterQuitTeamToValues(QCEvent eventObject) {
        SupporterQuitTeamEvent event = (SupporterQuitTeamEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Returns a SupporterQuitTeamEvent for either team type. The class is fixed, and the type
     * field comes from the stored ordinal.
     */
    private static QCEvent supporterQuitTeamFromCursor(Cursor cursor) {
        SupporterQuitTeamEvent event = new SupporterQuitTeamEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * Used for both quitterCheckInPrevious and NCPreviousDayQuitterCheckIn. Only the base columns
     * are written, so no mood or count is stored for previous-day check-ins.
     */
    private static ContentValues checkInPreviousToValues(QCEvent eventObject) {
        CheckInPreviousEvent event = (CheckInPreviousEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Reads a CheckInPreviousEvent for either previous-day type, in the same argument order as the
     * other base-column readers.
     */
    private static QCEvent checkInPreviousFromCursor(Cursor cursor) {
        CheckInPreviousEvent event = new CheckInPreviousEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * Writes a QuitterMessageEvent for quitterMsgSupporters with base columns only. The message
     * text itself travels in content and eventDescription like any other event.
     */
    private static ContentValues quitterMsgSupportersToValues(QCEvent eventObject) {
        QuitterMessageEvent event = (QuitterMessageEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Rebuilds a QuitterMessageEvent. The class is chosen by fromCursorByType, not by the decoded
     * type ordinal.
     */
    private static QCEvent quitterMsgFromCursor(Cursor cursor) {
        QuitterMessageEvent event = new QuitterMessageEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * The cast target is SortableEvent itself rather than a dedicated subclass, so any
     * SortableEvent instance carrying the MedicationAdd type is accepted.
     */
    private static ContentValues medicationAddToValues(QCEvent eventObject) {
        SortableEvent event = (SortableEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }


    /**
     * Returns a plain SortableEvent. Medication entries therefore come back without any subclass,
     * holding only the base fields.
     */
    private static SortableEvent medicationAddFromCursor(Cursor cursor) {
        SortableEvent event = new SortableEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * Mood updates write the base columns plus moodType, startTime and endTime. The same layout is
     * chosen for an NCQuitterCheckIn whose event is a MoodEvent.
     */
    private static ContentValues moodUpdateToValues(QCEvent eventObject) {
        MoodEvent event = (MoodEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        // Each of these three values feeds the matching MoodEvent constructor argument on read:
        // mood ordinal, getSentTime() as startTime, and getLastUpdated() as endTime.
        values.put("moodType", event.getMoodEventType().ordinal());
        values.put("startTime", event.getSentTime());
        values.put("endTime", event.getLastUpdated());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Reads moodType, startTime and endTime in that order, right after the type. Unlike the base
     * readers, the recipient list and later columns follow these three.
     */
    private static MoodEvent moodUpdateFromCursor(Cursor cursor) {
        MoodEvent event = new MoodEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                MoodEventType.values()[cursor.getInt(getColumnIndex(cursor, "moodType"))],
                cursor.getLong(getColumnIndex(cursor, "startTime")),
                cursor.getLong(getColumnIndex(cursor, "endTime")),
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * The mood-and-count layout is the mood-update layout plus a count column. It serves
     * quitterCheckIn, MoodAndCountUpdate, and NCQuitterCheckIn when the event is neither a
     * SmokingEvent nor a MoodEvent.
     */
    private static ContentValues moodAndCountToValues(QCEvent eventObject) {
        MoodAndCountEvent event = (MoodAndCountEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("moodType", event.getMoodEventType().ordinal());
        values.put("startTime", event.getSentTime());
        values.put("endTime", event.getLastUpdated());
        // The count column stores getPosition(), read back with getInt as the argument just before
        // quitTeamId.
        values.put("count", event.getPosition());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Reads every extended column: mood ordinal, startTime and endTime as longs, then recipients,
     * texts, count as an int, and quitTeamId. Any row routed here must hold numeric values in
     * those columns for the getters to give meaningful results.
     */
    private static MoodAndCountEvent moodAndCountFromCursor(Cursor cursor) {
        MoodAndCountEvent event = new MoodAndCountEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                MoodEventType.values()[cursor.getInt(getColumnIndex(cursor, "moodType"))],
                cursor.getLong(getColumnIndex(cursor, "startTime")),
                cursor.getLong(getColumnIndex(cursor, "endTime")),
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getInt(getColumnIndex(cursor, "count")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return event;
    }


    /**
     * Count updates write count and startTime but no moodType or endTime. The same layout is used
     * for an NCQuitterCheckIn carrying a SmokingEvent.
     */
    private static ContentValues countUpdateToValues(QCEvent eventObject) {
        SmokingEvent event = (SmokingEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        // count is written from getPosition() and startTime from getSentTime().
        // countUpdateFromCursor reads them back in that order, after notificationScreenText.
        values.put("count", event.getPosition());
        values.put("startTime", event.getSentTime());
        values.put("quitTeamId", event.getExtraText());

        return values;
    }

    /**
     * Builds a SmokingEvent whose count and startTime come just before quitTeamId. moodType and
     * endTime are not read.
     */
    private static SmokingEvent countUpdateFromCursor(Cursor cursor) {
        SmokingEvent event = new SmokingEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getInt(getColumnIndex(cursor, "count")),
                cursor.getLong(getColumnIndex(cursor, "startTime")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))


        );

        return event;
    }


    /**
     * Shared by MessageSend and Comment, both cast to CommentEvent. One extra column, messageText,
     * is written.
     */
    private static ContentValues messageToValues(QCEvent eventObject) {
        CommentEvent event = (CommentEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        // messageText receives getNotificationRead(). messageFromCursor passes this column back as
        // the argument right after the type.
        values.put("messageText", event.getNotificationRead());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Reads messageText between the type and recipientList, which is a different position from the
     * base readers. The constructor's argument order must be checked before adding columns here.
     */
    private static CommentEvent messageFromCursor(Cursor cursor) {
        CommentEvent commentEvent = new CommentEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "messageText")),
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return commentEvent;
    }


    /**
     * Child comments write the same columns as messageToValues, including messageText from
     * getNotificationRead(), but cast to CommentChildEvent.
     */
    private static ContentValues commentChildToValues(QCEvent eventObject) {
        CommentChildEvent event = (CommentChildEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("messageText", event.getNotificationRead());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Builds a CommentChildEvent from the base columns only. The messageText column written by
     * commentChildToValues is not passed to this constructor.
     */
    private static CommentChildEvent commentChildFromCursor(Cursor cursor) {
        CommentChildEvent commentChildEvent = new CommentChildEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return commentChildEvent;
    }


    /**
     * Goals add startDate, duration, goalValue, reward and goalAchieved to the base columns. Both
     * addGoal and NCaddGoal use this layout.
     */
    private static ContentValues goalToValues(QCEvent eventObject) {
        GoalEvent event = (GoalEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("startDate", event.getStartDate());
        values.put("duration", event.getDuration());
        values.put("goalValue", event.getGoalValue());
        values.put("reward", event.getReward());
        // The boolean is stored through ContentValues as 1 or 0 in the database, which
        // addGoalFromCursor turns back into a boolean by comparing with 1.
        values.put("goalAchieved", event.isGoalAchieved());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * goalAchieved decodes as getInt == 1: a stored 1 gives true, and 0 or any other integer gives
     * false. startDate is read as a long, while duration and goalValue are read as ints.
     */
    private static GoalEvent addGoalFromCursor(Cursor cursor) {
        GoalEvent addGoalEvent = new GoalEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getLong(getColumnIndex(cursor, "startDate")),
                cursor.getInt(getColumnIndex(cursor, "duration")),
                cursor.getInt(getColumnIndex(cursor, "goalValue")),
                cursor.getString(getColumnIndex(cursor, "reward")),
                cursor.getInt(getColumnIndex(cursor, "goalAchieved")) == 1,
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );
        return addGoalEvent;
    }

    /**
     * Completed goals carry only the base columns. None of the goal fields written by goalToValues
     * are stored for completedGoal or NCCompletedGoal.
     */
    private static ContentValues completedGoalToValues(QCEvent eventObject) {
        CompletedGoalEvent event = (CompletedGoalEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Returns a CompletedGoalEvent for either completed-goal type, from the base column set.
     */
    private static QCEvent completedGoalFromCursor(Cursor cursor) {
        CompletedGoalEvent completedGoalEvent = new CompletedGoalEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );
        return completedGoalEvent;
    }


    /**
     * Milestones add dueDate, the MilestoneType ordinal, and startTime from getSentTime(). Both
     * addMilestone and NCaddMilestone are written this way.
     */
    private static ContentValues milestoneToValues(QCEvent eventObject) {
        MilestoneEvent event = (MilestoneEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("dueDate", event.getDueDate());
        // Stored as an ordinal like the other enums. A null milestone type throws
        // NullPointerException here, and reordering MilestoneType changes what existing rows
        // decode to.
        values.put("milestoneType", event.getMilestoneType().ordinal());
        values.put("quitTeamId", event.getExtraText());
        values.put("startTime", event.getSentTime());
        return values;
    }

    /**
     * Reads dueDate and the decoded MilestoneType right after the type. The constructor takes
     * startTime last, after quitTeamId, mirroring where milestoneToValues puts it.
     */
    private static MilestoneEvent addMilestoneFromCursor(Cursor cursor) {
        MilestoneEvent addMilestoneEvent = new MilestoneEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getLong(getColumnIndex(cursor, "dueDate")),
                MilestoneType.values()[cursor.getInt(getColumnIndex(cursor, "milestoneType"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId")),
                cursor.getLong(getColumnIndex(cursor, "startTime"))
        );
        return addMilestoneEvent;
    }


    /**
     * Doctor visits omit childrenEvents, reminders and eventTime. When these values update a row,
     * those columns keep their current contents; when they insert one, the columns take their
     * defaults.
     */
    private static ContentValues visitedDoctorToValues(QCEvent eventObject) {
        DoctorVisitEvent event = (DoctorVisitEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        // The goalAchieved column is reused for the visited flag and dueDate for the appointment
        // date. Both are read back from those same columns by visitedDoctorFromCursor.
        values.put("goalAchieved", event.isDoctorVisited());
        values.put("dueDate", event.getAppointmentDate());
        return values;
    }

    private static QCEvent visitedDoctorFromCursor(Cursor cursor) {
        // This constructor takes no list arguments and no eventTime. The visited flag is decoded
        // with == 1, so only a stored 1 counts as visited.
        DoctorVisitEvent event = new DoctorVisitEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId")),
                cursor.getInt(getColumnIndex(cursor, "goalAchieved")) == 1,
                cursor.getLong(getColumnIndex(cursor, "dueDate"))
        );
        return event;
    }


    /**
     * Like the doctor-visit builder, this writes no childrenEvents, reminders or eventTime, and
     * adds no columns beyond the base set.
     */
    private static ContentValues createQuitFundToValues(QCEvent eventObject) {
        CreateQuitFundEvent event = (CreateQuitFundEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * The reader mirrors createQuitFundToValues: eleven columns with no list slots and no
     * eventTime.
     */
    private static QCEvent createQuitFundFromCursor(Cursor cursor) {
        CreateQuitFundEvent completedGoalEvent = new CreateQuitFundEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );
        return completedGoalEvent;
    }


    /**
     * Smoke-free events store getDays() in the duration column, the same column goals use for
     * their duration.
     */
    private static ContentValues smokeFreeToValues(QCEvent eventObject) {
        SmokeFreeEvent event = (SmokeFreeEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        // Goal rows and smoke-free rows share this column, so only the type decides what a
        // duration value means.
        values.put("duration", event.getDays());

        return values;
    }

    /**
     * Reads the day count from duration with getInt as the last constructor argument, after
     * quitTeamId.
     */
    private static QCEvent smokeFreeFromCursor(Cursor cursor) {
        SmokeFreeEvent event = new SmokeFreeEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId")),
                cursor.getInt(getColumnIndex(cursor, "duration"))
        );

        return event;
    }


    /**
     * Inner-circle shares use only the base columns. The content column written here is what
     * fromCursorByContent compares against.
     */
    private static ContentValues innerCircleShareToValues(QCEvent eventObject) {
        InnerCircleShareEvent event = (InnerCircleShareEvent) eventObject;

        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("createdTimestamp", event.getCreatedTimestamp());
        values.put("eventDescription", event.getEventDescription());
        values.put("parentEvent", event.getParentEvent());
        values.put("childrenEvents", "");
        values.put("content", event.getContent());
        values.put("person", event.getPerson());
        values.put("reminders", "");
        values.put("type", event.getType().ordinal());
        values.put("recipientList", event.joinRecipientList());
        values.put("eventTime", event.getEventTime());
        values.put("innerCircleText", event.getInnerCircleText());
        values.put("notificationScreenText", event.getNotificationScreenText());
        values.put("quitTeamId", event.getExtraText());
        return values;
    }

    /**
     * Called both for innerCircleShare rows from fromCursorByType and for any row whose content
     * matches in fromCursorByContent. The latter can hand it rows of other stored types, and their
     * ordinal still decodes into the type field.
     */
    private static QCEvent innerCircleShareFromCursor(Cursor cursor) {
        InnerCircleShareEvent newInnerCircleShareEvent = new InnerCircleShareEvent(
                cursor.getString(getColumnIndex(cursor, "eventID")),
                cursor.getLong(getColumnIndex(cursor, "createdTimestamp")),
                cursor.getString(getColumnIndex(cursor, "eventDescription")),
                cursor.getString(getColumnIndex(cursor, "parentEvent")),
                new ArrayList<>(),
                cursor.getString(getColumnIndex(cursor, "content")),
                cursor.getString(getColumnIndex(cursor, "person")),
                new ArrayList<>(),
                EventType.values()[cursor.getInt(getColumnIndex(cursor, "type"))],
                cursor.getString(getColumnIndex(cursor, "recipientList")),
                cursor.getLong(getColumnIndex(cursor, "eventTime")),
                cursor.getString(getColumnIndex(cursor, "innerCircleText")),
                cursor.getString(getColumnIndex(cursor, "notificationScreenText")),
                cursor.getString(getColumnIndex(cursor, "quitTeamId"))
        );

        return newInnerCircleShareEvent;
    }

    // endregion to/from Cursor
}
