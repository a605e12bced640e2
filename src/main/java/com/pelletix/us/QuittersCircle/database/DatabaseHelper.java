/*
 * Opens the SQLite database "QuittersCircle" at schema version 13. On first open it creates every
 * table through DatabaseSchema. onUpgrade moves an older database forward. A database older than
 * version 8 has its tables dropped and rebuilt at the current schema. From version 8 on, each step
 * first recurses into the step below it, so the changes are applied in ascending version order.
 * addColumnIfMissing lets the version 12 step add columns that may already be present. The class
 * also exposes two strings passed through CipherUtil.decode from string resources.
 */
package com.pelletix.us.QuittersCircle.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.CipherUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.data.LastUpdatePrefs;

/**
 * <p>
 * Helper class to handle operations on the application database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "com.pelletix.us.QuittersCircle.database.b";

    /**
     * Instantiates a new database helper.
     *
     * @param context the context
     */
    public DatabaseHelper(Context context) {
        // The null argument selects the default cursor factory. Raising the version number makes
        // SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, "QuittersCircle", null, 13);

    }

    /**
     * A fresh install gets all twelve tables here. There are no upgrade steps on this path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // all tables created here.
        DatabaseSchema.createPersonTable(db);
        DatabaseSchema.createEventTable(db);
        DatabaseSchema.createContentTable(db);
        DatabaseSchema.createReminderTable(db);
        DatabaseSchema.createSettingsTable(db);
        DatabaseSchema.createSyncTable(db);
        DatabaseSchema.createTipsTable(db);
        DatabaseSchema.createConnectionTable(db);
        DatabaseSchema.createAssetsTable(db);
        DatabaseSchema.createSmokeMetricsTable(db);
        DatabaseSchema.createQuitHistoryTable(db);
        DatabaseSchema.createActiveTilesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int targetVersion;
        // Versions before 8 have no steps: the default branch alone rebuilds the current schema,
        // and the later steps must not run on top of it.
        if (oldVersion < 8) newVersion = 8;
        // Worked case, 8 to 13: case 13 recurses to (8,12), that recurses to (8,11), then to
        // (8,10), then to (8,9). Case 9 stops the recursion because 9-8 is 1. The returns then
        // apply the steps for 10, 11, 12 and 13 in that order.
        switch (newVersion) {
            // Each step first applies the earlier upgrade steps recursively.
            case 9:
                // The step recurses only while more than one version separates oldVersion from the
                // version this case handles.
                if (newVersion - oldVersion > 1) {
                    targetVersion = newVersion - 1;
                    onUpgrade(db, oldVersion, targetVersion);
                }
                break;
            case 10:
                if (newVersion - oldVersion > 1) {
                    targetVersion = newVersion - 1;
                    onUpgrade(db, oldVersion, targetVersion);
                }
                // Rebuilding the table removes all content rows.
                db.execSQL("DROP TABLE IF EXISTS contentTable");
                DatabaseSchema.createContentTable(db);
                break;
            case 11:
                if (newVersion - oldVersion > 1) {
                    targetVersion = newVersion - 1;
                    onUpgrade(db, oldVersion, targetVersion);
                }
                // Unlike the version 12 step, this ALTER runs without first checking whether the
                // column exists.
                db.execSQL("ALTER TABLE personTable ADD COLUMN organization_id TEXT;");
                DatabaseSchema.createAssetsTable(db);
                break;
            case 12:
                if (newVersion - oldVersion > 1) {
                    targetVersion = newVersion - 1;
                    onUpgrade(db, oldVersion, targetVersion);
                }
                // Checking before each ALTER lets these columns be added to tables that already
                // have some of them. The first argument is the table and the second is the column.
                addColumnIfMissing(db, "personTable", "gender", "TEXT", null);
                addColumnIfMissing(db, "personTable", "userRegisteredOnVersion", "TEXT", null);
                addColumnIfMissing(db, "personTable", "roleChangeTimestamp", "TEXT", null);
                // "DEFAULT 1" is passed as the extra clause, so the ALTER gives the new column the
                // same default as DatabaseSchema's assets table.
                addColumnIfMissing(db, "assets", "is_active", "INTEGER", "DEFAULT 1");
                addColumnIfMissing(db, "assets", "updatedTime", "TEXT", null);
                addColumnIfMissing(db, "eventTable", "extraDataOne", "TEXT", null);
                addColumnIfMissing(db, "eventTable", "extraDataTwo", "TEXT", null);
                DatabaseSchema.createSmokeMetricsTable(db);
                DatabaseSchema.createQuitHistoryTable(db);

                //delete tiles table and create activeTiles table
                db.execSQL("DROP TABLE IF EXISTS tiles");
                db.execSQL("DROP TABLE IF EXISTS organizedCustomers");
                DatabaseSchema.createActiveTilesTable(db);

                // Runs after SmokeMetrics, quitHistory and activeTiles have been created.
                new SharedPreferencesStore(QCApplication.getInstance()).uploadQuitHistory();

                break;
            case 13:
                if (newVersion - oldVersion > 1) {
                    targetVersion = newVersion - 1;
                    onUpgrade(db, oldVersion, targetVersion);
                }
                db.execSQL("DROP TABLE IF EXISTS contentTable");
                DatabaseSchema.createContentTable(db);
                // The three last-update markers are cleared to empty strings together with the
                // rebuilt content table.
                LastUpdatePrefs.setQuitterArticleLastUpdate("");
                LastUpdatePrefs.setQuitCardLastUpdate("");
                LastUpdatePrefs.setSupporterArticleLastUpdate("");
                break;
            default:
                // Drops the tables that existed before version 8, then onCreate recreates the full
                // current schema.
                db.execSQL("DROP TABLE IF EXISTS eventTable");
                db.execSQL("DROP TABLE IF EXISTS contentTable");
                db.execSQL("DROP TABLE IF EXISTS reminderTable");
                db.execSQL("DROP TABLE IF EXISTS settings");
                db.execSQL("DROP TABLE IF EXISTS sync");
                db.execSQL("DROP TABLE IF EXISTS tips_table");
                db.execSQL("DROP TABLE IF EXISTS connectionTable");
                db.execSQL("DROP TABLE IF EXISTS tiles");
                db.execSQL("DROP TABLE IF EXISTS assets");
                db.execSQL("DROP TABLE IF EXISTS organizedCustomers");
                db.execSQL("DROP TABLE IF EXISTS personTable");
                // The tips table is recreated empty, so the stored last tip insert id is reset to
                // -1.
                SharedPreferencesStore.setLastTipInsertId(QCApplication.getInstance(), -1L);
                onCreate(db);
                break;
        }
    }

    /**
     * Adds one column only if the table lacks it. Errors from a missing table are swallowed, so
     * such a call does nothing.
     */
    private void addColumnIfMissing(SQLiteDatabase db, String tableName, String column, String columnType, String extra) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names. That
            // is enough for getColumnIndex.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(column) == -1) {
                String sql;
                if (extra == null) {
                    // Example: ("assets", "updatedTime", "TEXT", null) gives "ALTER TABLE assets
                    // ADD COLUMN updatedTime TEXT;".
                    sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnType + ";";
                } else {
                    sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnType + " " + extra + ";";
                }

                db.execSQL(sql);
            }
        } catch (SQLiteException e) {
            /* Ignored: the table may not exist yet. */

        } finally {
            // The cursor is closed on every path, including when the query throws.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Gets the password1.
     *
     * @return the password1
     */
    public static String getPassword1() {
        // Returns CipherUtil.decode applied to the encoded_password1_key resource. getPassword2
        // does the same with encoded_password2_key.
        return CipherUtil.decode(QCApplication.getInstance().getString(R.string.encoded_password1_key));
    }

    /**
     * Gets the password2.
     *
     * @return the password2
     */
    public static String getPassword2() {
        return CipherUtil.decode(QCApplication.getInstance().getString(R.string.encoded_password2_key));
    }
}
