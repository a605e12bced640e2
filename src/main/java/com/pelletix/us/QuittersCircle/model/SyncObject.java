/*
 * Describes one sync entry (event id, url, method, payload, object type and a timestamp) and
 * converts it to and from a database row. fromCursor reads the same column names that
 * toContentValues writes, so the two round-trip as long as those keys stay in step.
 */
package com.pelletix.us.QuittersCircle.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;

public class SyncObject {

    public String eventId = "";

    public String url = "";

    public String method = "";
    public String payload = "";

    public String objectType = "";

    /**
     * Private with no getter, so it leaves the object only through toContentValues and toString.
     */
    private long restTimestamp = 0;

    public SyncObject(String eventId, String url, String method, long restTimestamp, String payload, String objectType) {
        this.eventId = eventId;
        this.url = url;
        this.method = method;
        this.restTimestamp = restTimestamp;
        this.payload = payload;
        this.objectType = objectType;
    }

    public static SyncObject fromCursor(Cursor cursor) {
        // Columns are found by name, so their order in the query does not matter; values are
        // passed in constructor order, with the timestamp read as a long.
        return new SyncObject(cursor.getString(AppUtils.getColumnIndex(cursor, "eventID")), cursor.getString(AppUtils.getColumnIndex(cursor, "url")),
                cursor.getString(AppUtils.getColumnIndex(cursor, "method")), cursor.getLong(AppUtils.getColumnIndex(cursor, "restTimestamp")),
                cursor.getString(AppUtils.getColumnIndex(cursor, "payload")), cursor.getString(AppUtils.getColumnIndex(cursor, "objectType")));
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("eventID", eventId);
        contentValues.put("url", url);
        contentValues.put("method", method);
        contentValues.put("restTimestamp", restTimestamp);
        contentValues.put("payload", payload);
        contentValues.put("objectType", objectType);
        return contentValues;
    }

    @Override
    public String toString() {
        return "SyncObj{" +
                "eventId='" + eventId + '\'' +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", restTimestamp=" + restTimestamp +
                ", payload='" + payload + '\'' +
                ", objectType='" + objectType + '\'' +
                '}';
    }
}
