/*
 * Stores pending sync work as SyncObject rows in the sync table, keyed by eventID, and rewrites
 * ids in the object tables. saveEvents upserts events, getEvents reads them all back, deleteEvent
 * removes one, and updateEventId swaps an object's id for a new value. Each method opens the
 * database through DatabaseConnection, swallows any exception, and closes the database before
 * returning.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;

public class SyncTable extends DatabaseConnection {
    private static final String TAG = "com.pelletix.us.QuittersCircle.database.a.i";

    public SyncTable(Context context) {
        super(context);
    }

    /**
     * Returns only the result of the last write: the number of rows updated when that event
     * already existed, or the new row id (-1 on failure) from the insert. Passing zero events
     * returns 0.
     */
    public long saveEvents(SyncObject... events) {
        SQLiteDatabase db = getDatabase();
        long id = 0;
        try {
            for (SyncObject event : events) {
                ContentValues values = event.toContentValues();
                // Update runs first and insert only when no row matched, so saving the same
                // eventID twice leaves one row; an existing event gives id 1 and skips the insert.
                id = db.update("sync", values,
                        "eventID = ?",
                        new String[]{event.eventId});
                if (id < 1)
                    id = db.insert("sync", null, values);

            }
            // Set after all writes; an exception in any write skips this timestamp and the
            // remaining events.
            new SharedPreferencesStore(QCApplication.getInstance()).setTimeOfLastBadgeUpdated(DateUtils.getNowMillis());
        } catch (Exception ignored) {
        }
        closeDatabase();
        return id;
    }

    public void deleteEvent(SyncObject e) {

        SQLiteDatabase db = getDatabase();
        try {
            // Removes every row with this eventID; if none match, nothing is removed.
            db.delete("sync", "eventID = ?", new String[]{e.eventId});

        } catch (Exception ignored) {
        }
        closeDatabase();
    }

    /**
     * Replaces an object's eventID with okValue in the table chosen by objectType. Any other
     * objectType leaves tableName empty, and any error from the update is swallowed. Each table
     * is keyed by its own id column.
     */
    public void updateEventId(SyncObject event, String okValue) {
        SQLiteDatabase db = getDatabase();
        String tableName = "";
        // EVENT_OBJ and REMINDER_OBJ keep this default column.
        String idColumn = "eventID";
        try {

            ContentValues values = new ContentValues();
            switch (event.objectType) {
                case "EVENT_OBJ":
                    tableName = "eventTable";
                    break;
                case "REMINDER_OBJ":
                    tableName = "reminderTable";
                    break;
                case "PERSON_OBJ":
                    tableName = "personTable";
                    idColumn = "janrainID";
                    break;
                case "CONTENT_OBJ":
                    tableName = "contentTable";
                    idColumn = "contentID";
                    break;
                case "TIP_OBJ":
                    tableName = "tips_table";
                    idColumn = "tipID";
                    break;
            }
            values.put(idColumn, okValue);

            // The row is found by its current id, event.eventId, and that same column is set to
            // okValue.
            db.update(tableName, values, idColumn + " = ?", new String[]{event.eventId});
        } catch (Exception e) {

        }
        closeDatabase();
    }

    public ArrayList<SyncObject> getEvents() {
        ArrayList<SyncObject> events = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        try {
            Cursor c;
            // Returns every sync row with no ordering; an error returns whatever was read before
            // it, or an empty list.
            c = db.rawQuery("SELECT * FROM sync", null);

            if (c.moveToFirst()) {
                do {
                    events.add(SyncObject.fromCursor(c));
                } while (c.moveToNext());
                c.close();
            }


        } catch (Exception ignored) {
        }
        closeDatabase();
        return events;
    }
}
