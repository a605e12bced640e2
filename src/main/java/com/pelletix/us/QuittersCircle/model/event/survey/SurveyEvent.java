/*
 * Models a survey event that is read from a server JSON entry or a database row and written back
 * through toContentValues. The event reuses generic columns: messageText holds the answers through
 * notificationRead, extraDataOne holds the survey type through supporterText, and extraDataTwo
 * holds the survey type id through title. The milestone type holds the attributes subType.
 * hasBeenRecorded queries the event database to find out whether a survey with that subType is
 * already stored.
 */
package com.pelletix.us.QuittersCircle.model.event.survey;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyEvent extends QCEvent {

    /**
     * Only the constructors set this, because its setter is private, and it is the key
     * hasBeenRecorded matches on.
     */
    private int milestoneType;

    public SurveyEvent(Cursor cursor) {
        setEventId(cursor.getString(AppUtils.getColumnIndex(cursor, "eventID")));
        setCreatedTimestamp(cursor.getLong(AppUtils.getColumnIndex(cursor, "createdTimestamp")));
        setPerson(cursor.getString(AppUtils.getColumnIndex(cursor, "person")));
        setEventTime(cursor.getLong(AppUtils.getColumnIndex(cursor, "eventTime")));
        setType(EventType.SurveyEvent);
        setMilestoneType(cursor.getInt(AppUtils.getColumnIndex(cursor, "milestoneType")));
        // messageText is read back into notificationRead, mirroring toContentValues, which writes
        // the answers there.
        setNotificationRead(cursor.getString(AppUtils.getColumnIndex(cursor, "messageText")));
        setSupporterText(cursor.getString(AppUtils.getColumnIndex(cursor, "extraDataOne")));
        setTitle(cursor.getString(AppUtils.getColumnIndex(cursor, "extraDataTwo")));
    }

    public SurveyEvent(JSONObject entry) throws JSONException {
        if (entry.has("id"))
            setEventId(entry.getString("id"));

        if (entry.has("createTime"))
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(entry.getString("createTime")));

        if (entry.has("janrainId"))
            setPerson(entry.getString("janrainId"));

        // The attributes object is required here and at each later lookup, and getJSONObject
        // throws JSONException if it is absent.
        if (entry.getJSONObject("attributes").has("eventTimestamp"))
            setEventTime(DateUtils.parseUtcTimestamp(entry.getJSONObject("attributes").getString("eventTimestamp")));

        if (entry.has("eventType"))
            setType(EventType.SurveyEvent);

        // getInt throws JSONException when subType cannot be read as a number, which aborts the
        // whole constructor.
        if (entry.getJSONObject("attributes").has("subType"))
            setMilestoneType(entry.getJSONObject("attributes").getInt("subType"));

        if (entry.getJSONObject("attributes").has("answers"))
            setNotificationRead(entry.getJSONObject("attributes").getString("answers"));

        if (entry.getJSONObject("attributes").has("surveyType"))
            setSupporterText(entry.getJSONObject("attributes").getString("surveyType"));

        if (entry.getJSONObject("attributes").has("surveyTypeId"))
            setTitle(entry.getJSONObject("attributes").getString("surveyTypeId"));

    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("eventID", getEventId());
        cv.put("createdTimestamp", getCreatedTimestamp());
        cv.put("person", getPerson());
        cv.put("eventTime", getEventTime());
        cv.put("type", getType().ordinal());
        cv.put("milestoneType", getMilestoneType());
        cv.put("messageText", getNotificationRead());
        cv.put("extraDataOne", getSupporterText());
        cv.put("extraDataTwo", getTitle());

        return cv;
    }

    private void setMilestoneType(int milestoneType) {
        this.milestoneType = milestoneType;
    }

    public int getMilestoneType() {
        return this.milestoneType;
    }

    /**
     * The match uses only type and milestone type, not the event id, so any stored survey with the
     * same subType counts. For a milestone type of 3, the arguments are the SurveyEvent ordinal as
     * text and "3".
     */
    public boolean hasBeenRecorded() {
        EventDatabase eventDb = new EventDatabase(QCApplication.getInstance());
        return eventDb.existsWhere("type=? AND milestoneType=? ",
                new String[]{"" + EventType.SurveyEvent.ordinal(), "" + getMilestoneType()});
    }
}
