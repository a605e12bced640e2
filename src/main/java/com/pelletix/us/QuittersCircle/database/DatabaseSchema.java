/*
 * Holds the CREATE TABLE statements for the app's twelve tables, called from
 * DatabaseHelper.onCreate and from its upgrade steps. The first seven methods wrap execSQL in a
 * try/catch that discards any exception, so if the table already exists the call quietly leaves it
 * as it is. The other five run their statement only when the database is open, and let SQL errors
 * reach the caller. No statement uses IF NOT EXISTS.
 */
package com.pelletix.us.QuittersCircle.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The Class DatabaseSchema.
 */
class DatabaseSchema {

    /**
     * Creates the event table.
     *
     * @param db the db
     */
    public static void createEventTable(SQLiteDatabase db) {
        // Any failure, such as the table already existing, is swallowed.
        try {
            // eventID is the primary key. extraDataOne and extraDataTwo are part of the base
            // definition, so new installs match databases upgraded through version 12.
            db.execSQL("CREATE TABLE eventTable (eventID TEXT PRIMARY KEY NOT NULL UNIQUE, createdTimestamp Long, eventDescription TEXT, parentEvent TEXT, childrenEvents TEXT, content TEXT, person TEXT, reminders TEXT, type INTEGER, recipientList TEXT, eventTime Long, innerCircleText TEXT, notificationScreenText TEXT, notificationRead BOOLEAN, quitTeamId TEXT, duration INTEGER, goalValue INTEGER, reward TEXT, startDate Long, goalAchieved BOOLEAN, messageText TEXT, dueDate Long, milestoneType INTEGER, moodType INTEGER, startTime Long, endTime Long, count INTEGER, extraDataOne TEXT, extraDataTwo TEXT  );");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the content table.
     *
     * @param db the db
     */
    public static void createContentTable(SQLiteDatabase db) {
        try {
            // localId, not contentID, is the primary key, so the same contentID can appear on
            // several rows.
            db.execSQL("CREATE TABLE contentTable (contentID TEXT, imageURL TEXT, timestamp Long, text TEXT, title TEXT, enumVal INTEGER, decimalVal DECIMAL, countVal INTEGER, subContenttype INTEGER, contentType INTEGER, event TEXT, localId TEXT PRIMARY KEY, displayInnerCircle INTEGER);");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the tips table.
     *
     * @param db the db
     */
    public static void createTipsTable(SQLiteDatabase db) {
        try {
            // AUTOINCREMENT makes SQLite assign increasing tipIDs that are never reused within the
            // table.
            db.execSQL("CREATE TABLE tips_table (tipID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, message TEXT, posttext TEXT, category Long, title TEXT, articleID TEXT, screenDeepLink INTEGER, forSupporter BOOLEAN, forQuitter BOOLEAN, dayToAppearOn INTEGER, timeStamp TEXT );");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the connections table.
     *
     * @param db the db
     */
    public static void createConnectionTable(SQLiteDatabase db) {
        try {
            // The table has no primary key, so duplicate rows are allowed. Only janrainID must be
            // non-null.
            db.execSQL("CREATE TABLE connectionTable (janrainID TEXT NOT NULL , quitterID TEXT , supporterID TEXT);");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the reminder table.
     *
     * @param db the db
     */
    public static void createReminderTable(SQLiteDatabase db) {
        try {
            // reminderID is the primary key, and eventID is declared INTEGER here although
            // eventTable keys events by TEXT.
            db.execSQL("CREATE TABLE reminderTable (reminderID TEXT PRIMARY KEY,fireDate Long, reminderTime Long, reminderType INTEGER, repeatInterval Long, duration Long, eventID INTEGER, TP_ID INTEGER );");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the settings table.
     *
     * @param db the db
     */
    public static void createSettingsTable(SQLiteDatabase db) {
        try {
            // One settings row per PersonId, which is the primary key.
            db.execSQL("CREATE TABLE settings (PersonId TEXT PRIMARY KEY,janrainID TEXT, CheckInFlag BOOLEAN, DailyNotificationFlag BOOLEAN, DailyNotificationStartTime Long, DaillyNotificationEndTime Long, DailyNotificationReminderFrequency Long, DaillyLogRequestFlag BOOLEAN, DaillyLogRequestRemiderFrequency Long );");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the sync table.
     *
     * @param db the db
     */
    public static void createSyncTable(SQLiteDatabase db) {
        try {
            // eventID is the primary key, so the sync table holds at most one pending record per
            // event id.
            db.execSQL("CREATE TABLE sync (eventID TEXT PRIMARY KEY, url TEXT, method TEXT, restTimestamp Long, payload TEXT, objectType TEXT);");
        } catch (Exception e) {
        }
    }

    /**
     * Creates the person table.
     *
     * @param db the db
     */
    public static void createPersonTable(SQLiteDatabase db) {
        // If the database is closed, no table is created and no error is raised.
        if (db.isOpen()) {
            // organization_id, gender, userRegisteredOnVersion and roleChangeTimestamp are
            // included here to match the columns the version 11 and 12 upgrades add.
            db.execSQL("CREATE TABLE personTable (janrainID TEXT PRIMARY KEY , firstName TEXT , lastName TEXT, password TEXT , email TEXT , quitterFlag TEXT , supporterFlag TEXT , optInPreferences TEXT , profilePhotoPath TEXT , serverProfilePhotoPath TEXT , registrationTimestamp TEXT , quitterCode TEXT , isSupportedQuitter TEXT , isSupporter TEXT , quittersList TEXT , dateOfBirth TEXT ,organization_id TEXT ,gender TEXT, userRegisteredOnVersion TEXT, roleChangeTimestamp TEXT);");
        }
    }

    /**
     * Creates the assets table.
     *
     * @param db the db
     */
    public static void createAssetsTable(SQLiteDatabase db) {
        if (db.isOpen()) {
            // is_active defaults to 1, and updatedTime is present, matching the columns the
            // version 12 upgrade adds.
            db.execSQL("CREATE TABLE assets (_id TEXT PRIMARY KEY, created_timestamp TEXT, description TEXT, name TEXT, type TEXT, attributes TEXT, is_active INTEGER DEFAULT 1, updatedTime TEXT );");
        }
    }

    /**
     * Creates the active tiles table.
     *
     * @param db the db
     */
    public static void createActiveTilesTable(SQLiteDatabase db) {
        if (db.isOpen()) {
            // The same columns as assets plus order_id, which is REAL NOT NULL, so every insert
            // must supply it.
            db.execSQL("CREATE TABLE activeTiles (_id TEXT PRIMARY KEY, created_timestamp TEXT, description TEXT, name TEXT, type TEXT, attributes TEXT, is_active INTEGER DEFAULT 1, order_id REAL NOT NULL,updatedTime TEXT );");
        }
    }

    /**
     * Creates the smoke metrics table.
     *
     * @param db the db
     */
    public static void createSmokeMetricsTable(SQLiteDatabase db) {
        if (db.isOpen()) {
            // Each count is stored as TEXT with the default '0', except maxSmokeFreeCount, which
            // is INTEGER with the default 0.
            db.execSQL("CREATE TABLE SmokeMetrics (_id TEXT PRIMARY KEY, daysSmokeFreeCount TEXT DEFAULT  '0', goalAchievedCount TEXT DEFAULT '0', daysToQuitCount TEXT DEFAULT '0', moneySavedCount TEXT DEFAULT '0', goalSetCount TEXT DEFAULT '0', longestStreak TEXT DEFAULT '0', lastFetchTime TEXT, badgeTiles TEXT, daysSmokeFreeContCount TEXT DEFAULT '0', createTime TEXT, reportType TEXT, cigaretteCountDaily TEXT DEFAULT '0', cigaretteCountWeekly TEXT DEFAULT '0', cigaretteCountMonthly TEXT DEFAULT '0', cigaretteCountYearly TEXT DEFAULT '0', moneySpentCount TEXT DEFAULT '0', memberSinceDays TEXT DEFAULT '0', maxSmokeFreeCount INTEGER DEFAULT 0 );");
        }
    }

    /**
     * Creates the quit history table.
     *
     * @param db the db
     */
    public static void createQuitHistoryTable(SQLiteDatabase db) {
        if (db.isOpen()) {
            // Question and answer pairs keyed by _id.
            db.execSQL("CREATE TABLE quitHistory (_id TEXT PRIMARY KEY, question TEXT, answer TEXT );");
        }
    }
}
