/*
 * Builds a supporter-became-quitter event either from a server JSON entry or from a database
 * cursor row. toContentValues writes the same column names the cursor constructor reads, so a
 * stored row reads back with the same id, timestamps, person and type.
 */
package com.pelletix.us.QuittersCircle.model.event.supporter;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SupporterQuitEvent extends QCEvent {

    public SupporterQuitEvent(JSONObject entry) throws JSONException {
        // Top-level keys are optional, and a missing key leaves its field at the default.
        if (entry.has("id"))
            setEventId(entry.getString("id"));

        if (entry.has("createTime"))
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(entry.getString("createTime")));

        if (entry.has("janrainId"))
            setPerson(entry.getString("janrainId"));

        // The attributes object is required, since getJSONObject throws JSONException without it.
        // eventTimestamp wins over roleChangeTimestamp, and with neither key the event time stays
        // unset.
        if (entry.getJSONObject("attributes").has("eventTimestamp")) {
            setEventTime(DateUtils.parseUtcTimestamp(entry.getJSONObject("attributes").getString("eventTimestamp")));
        }
        else if (entry.getJSONObject("attributes").has("roleChangeTimestamp")) {
            setEventTime(DateUtils.parseUtcTimestamp(entry.getJSONObject("attributes").getString("roleChangeTimestamp")));
        }

        // The type is set whenever the key exists, whatever its value.
        if (entry.has("eventType"))
            setType(EventType.supporterBecameQuitter);

    }

    public SupporterQuitEvent(Cursor cursor) {
        setEventId(cursor.getString(AppUtils.getColumnIndex(cursor, "eventID")));
        setCreatedTimestamp(cursor.getLong(AppUtils.getColumnIndex(cursor, "createdTimestamp")));
        setPerson(cursor.getString(AppUtils.getColumnIndex(cursor, "person")));
        setEventTime(cursor.getLong(AppUtils.getColumnIndex(cursor, "eventTime")));
        setType(EventType.supporterBecameQuitter);
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("eventID", getEventId());
        cv.put("createdTimestamp", getCreatedTimestamp());
        cv.put("person", getPerson());
        cv.put("eventTime", getEventTime());
        // The type is stored as its enum ordinal, so reordering EventType constants changes the
        // meaning of rows already saved.
        cv.put("type", getType().ordinal());

        return cv;
    }
}
