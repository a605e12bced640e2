/*
 * Keeps ReminderRecord rows in reminderTable. Saving tries an insert and, if that fails, updates
 * the row with the same reminderID. Reading returns all records ordered by fireDate. Ids are bound
 * as query arguments, and each method opens the database, runs its statement and closes it.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

public class ReminderTable extends DatabaseConnection {
    /**
     * Projection used by getReminders: the cursor passed to ReminderRecord.fromCursor holds only
     * these columns.
     */
    private final String[] columns = { "reminderID", "fireDate", "reminderTime", "reminderType", "repeatInterval", "duration", "eventID", "TP_ID"};

    public ReminderTable(Context context) {
        super(context);
    }

    public void saveReminder(ReminderRecord reminder) {
        SQLiteDatabase sqliteDb = getDatabase();
        try {
            ContentValues contentValues = reminder.toContentValues();
            long result = sqliteDb.insert("reminderTable", null, contentValues);
            // SQLiteDatabase.insert reports failure with -1 instead of throwing, which is why this
            // check, not the catch, leads to the update.
            if (result == -1) {
                // Insert failed, so update the existing row
                sqliteDb.update("reminderTable", contentValues, "reminderID = ?", new String[]{String.valueOf(reminder.getReminderId())});
            }
        } catch (Exception e) {
            Log.e("ReminderTable", "Could not save reminder " + reminder.getReminderId(), e);
        } finally {
            // Because the close is in finally, it runs even when the update or the logging throws.
            closeDatabase();
        }
    }

    public void deleteReminder(String id) {
        SQLiteDatabase sqliteDb = getDatabase();
        try {
            // Errors are swallowed, so a failed delete and a delete of a missing id look the same
            // to the caller.
            sqliteDb.delete("reminderTable", "reminderID = ?", new String[]{id});
        } catch (Exception e) {
        }

        closeDatabase();
    }


    public ArrayList<ReminderRecord> getReminders() {
        ArrayList<ReminderRecord> reminders = new ArrayList<ReminderRecord>();
        SQLiteDatabase sqliteDb = getDatabase();
        Cursor cursor = null;
        try {
            // Distinct rows ordered by fireDate. If reading fails partway, the list keeps the
            // records read before the failure.
            cursor = sqliteDb.query(true, "reminderTable", columns, null, null,
                    null, null, "fireDate", null);

          if (cursor != null) {
              if (cursor.moveToFirst()) {
                  do {
                      reminders.add(ReminderRecord.fromCursor(cursor));
                  } while (cursor.moveToNext());
                  cursor.close();
              }
          }
        } catch(Exception e) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return reminders;
    }
}
