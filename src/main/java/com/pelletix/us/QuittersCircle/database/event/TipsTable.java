package com.pelletix.us.QuittersCircle.database.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.model.content.TipContent;

import java.util.ArrayList;

public class TipsTable extends DatabaseConnection {
    private static final String TAG = TipsTable.class.getName();
    private static final String[] COLUMNS = new String[]{
            "tipID",
            "message",
            "posttext",
            "category",
            "title",
            "articleID",
            "screenDeepLink",
            "forSupporter",
            "forQuitter",
            "dayToAppearOn",
            "timeStamp"
    };

    public TipsTable(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the new row id, -1 if the insert fails, or 0 if it throws.
     */
    public long insertTip(TipContent tip) {
        SQLiteDatabase db = getDatabase();
        long result = 0;
        try {
            result = db.insert("tips_table", null, tip.toContentValues());
        } catch (Exception e) {
        }

        closeDatabase();
        return result;
    }

    /**
     * Only the last tip's insert result is returned: 0 for an empty list, and -1 if that last
     * insert failed. An exception stops the loop and keeps the earlier inserts.
     */
    public long insertTips(ArrayList<TipContent> tips) {
        SQLiteDatabase db = getDatabase();

        long result = 0;
        try {
            for (TipContent tip : tips) {
                result = db.insert("tips_table", null, tip.toContentValues());
            }


        } catch (Exception ignored) {
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns null when no tip has this id or on error. If several rows match, the last one read
     * wins.
     */
    public TipContent getTip(int id) {
        SQLiteDatabase db = getDatabase();

        TipContent event = null;
        Cursor c = null;
        try {
            c = db.query(true, // distict
                    "tips_table",    // a. table
                    COLUMNS,    // b. column names
                    "tipID = ?",    // c. selections
                    new String[]{id + ""},    // d. selections args
                    null,    // e. group by
                    null,    // f. having
                    null,    // g. order by
                    null);    // g. limit

            if (c.moveToFirst()) {
                do {
                    event = TipContent.fromCursor(c);
                } while (c.moveToNext());
                c.close();
            }

        } catch (Exception ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        closeDatabase();
        return event;
    }

    /**
     * A limit of 0 or less means no LIMIT clause.
     */
    public ArrayList<TipContent> queryTips(String where, String[] whereArgs, int limit, int currentDaysQuitting) {
        ArrayList<TipContent> tips = new ArrayList<>();
        String lim = null;
        if (limit > 0) lim = "" + limit;

        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        try {
            // On quitting day 1, up to limit unfiltered tips are added first, then the filtered
            // ones. Both sets may overlap, and the list can hold up to twice the limit. DISTINCT
            // applies within each query only.
            if (currentDaysQuitting == 1) {
                c = db.query(true, // distict
                        "tips_table",    // a. table
                        COLUMNS,    // b. column names
                        null,    // c. selections
                        null,    // d. selections args
                        null,    // e. group by
                        null,    // f. having
                        null,    // g. order by
                        lim);    // g. limit

                if (c.moveToFirst()) {
                    do {
                        tips.add(TipContent.fromCursor(c));
                    } while (c.moveToNext());
                    c.close();
                }
            }
            c = db.query(true, // distict
                    "tips_table",    // a. table
                    COLUMNS,    // b. column names
                    where,    // c. selections
                    whereArgs,    // d. selections args
                    null,    // e. group by
                    null,    // f. having
                    null,    // g. order by
                    lim);    // g. limit

            if (c.moveToFirst()) {
                do {
                    tips.add(TipContent.fromCursor(c));
                } while (c.moveToNext());
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        closeDatabase();
        return tips;
    }

    /**
     * Both limit and offset become null when they are 0 or less. lim reaches only the day-1 query;
     * the filtered query is limited by offset, the caller's limitBy (the milestones reached).
     */
    public ArrayList<TipContent> queryTipsPaged(String where, String[] whereArgs, int limit, int offset, int currentDaysQuitting) {
        ArrayList<TipContent> tips = new ArrayList<>();
        String lim = null;
        String off = null;
        if (limit > 0) lim = "" + limit;
        if (offset > 0) off = "" + offset;

        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        try {
            // As in queryTips: on day 1, unfiltered tips come before the filtered ones, so
            // duplicates are possible.
            if (currentDaysQuitting == 1) {
                c = db.query(true, // distict
                        "tips_table",    // a. table
                        COLUMNS,    // b. column names
                        null,    // c. selections
                        null,    // d. selections args
                        null,    // e. group by
                        null,    // f. having
                        null,    // g. order by
                        lim);    // g. limit

                if (c.moveToFirst()) {
                    do {
                        tips.add(TipContent.fromCursor(c));
                    } while (c.moveToNext());
                    c.close();
                }
            }

            c = db.query(true, // distict
                    "tips_table",    // a. table
                    COLUMNS,    // b. column names
                    where,    // c. selections
                    whereArgs,    // d. selections args
                    null,    // e. group by
                    null,    // f. having
                    null,    // g. order by
                    off);    // g. limit

            if (c.moveToFirst()) {
                do {
                    tips.add(TipContent.fromCursor(c));
                } while (c.moveToNext());
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        closeDatabase();
        return tips;
    }

    /**
     * daysQuitting caps the row count. For example, 5 returns at most 5 tips, and 0 or less
     * returns all of them. With no ORDER BY, which rows come back is up to SQLite.
     */
    public ArrayList<TipContent> getTips(int daysQuitting) {
        ArrayList<TipContent> tips = new ArrayList<>();
        String where = null;
        String[] args = null;
        String limit = null;
        if (daysQuitting > 0) {
            limit = Integer.toString(daysQuitting);
        }

        SQLiteDatabase db = getDatabase();
        Cursor c = null;

        try {
            c = db.query(true, // distict
                    "tips_table",    // a. table
                    COLUMNS,    // b. column names
                    where,    // c. selections
                    args,    // d. selections args
                    null,    // e. group by
                    null,    // f. having
                    null,    // g. order by
                    limit);    // g. limit

            if (c.getCount() > 0) {
                // A fresh cursor sits before the first row, so moveToNext reads the first row as
                // well.
                while (c.moveToNext()) {
                    tips.add(TipContent.fromCursor(c));
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        closeDatabase();
        if (c != null) {
            c.close();
        }
        return tips;
    }

    public void updateTip(TipContent tip) {
        SQLiteDatabase db = getDatabase();
        try {
            // Matches on tipID, with the id built into the clause. How many rows changed is not
            // reported.
            db.update("tips_table", tip.toContentValues(), "tipID = " + tip.getTipId(), null);
        } catch (Exception e) {
        }
        closeDatabase();
    }
}
