/*
 * Gives table-backed DAOs their common reads, writes and deletes. A subclass supplies getTableName
 * and the mapping between its model T and ContentValues or Cursor rows, and the base class runs
 * every statement against that table. Each operation gets the database with getDatabase and calls
 * closeDatabase when done, inside a finally block for the query and update helpers. Saves try an
 * update first and insert only when no row changed.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.model.Identifiable;

import java.util.ArrayList;

public abstract class ModelDao<T extends Identifiable> extends DatabaseConnection {
    /**
     * Equals the -1 that SQLiteDatabase.insert returns on failure, which is the value
     * upsertByField checks for.
     */
    public static long NO_ID = -1l;

    protected ModelDao(Context context) {
        super(context);
    }

    private Cursor queryWhere(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        return queryCursor(db, whereClause, whereArgs, null, null, null, null);
    }

    private Cursor queryCursor(SQLiteDatabase db, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        // Passing null columns to SQLiteDatabase.query selects every column, so fromCursor sees
        // the full row.
        return db.query(getTableName(), null, whereClause, whereArgs, groupBy, having, orderBy, limit);
    }

    protected abstract ContentValues toValues(T t);

    protected abstract T fromCursor(Cursor cursor);

    public abstract String getTableName();

    public T findByField(String fieldName, String fieldValue) {
        return findOne(fieldName + "=?", new String[]{fieldValue});
    }

    protected T findOne(String whereClause, String[] whereArgs) {
        return queryOne(whereClause, whereArgs, null, null, null, null);
    }

    /**
     * Reads only the first row of the result and returns null when there is none; the cursor and
     * the database are closed even if fromCursor throws.
     */
    protected T queryOne(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        T retVal = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();

            cursor = queryCursor(db, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = fromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return retVal;
    }

    /**
     * Matches on the _id column, the same key that updateById and saveAll use.
     */
    public T findById(String Id) {
        return findByField("_id", Id + "");
    }

    public boolean deleteByField(String fieldName, String fieldValue) {
        SQLiteDatabase db = getDatabase();
        int deleteCount = db.delete(getTableName(), fieldName + "=?", new String[]{fieldValue});
        closeDatabase();

        return deleteCount > 0;
    }

    public boolean deleteById(String id) {
        return deleteByField("_id", id);
    }

    public boolean deleteAll() {
        SQLiteDatabase db = getDatabase();
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        int deletedCount = db.delete(getTableName(), null, null);
        closeDatabase();
        return deletedCount > 0;
    }

    protected boolean exists(String whereClause, String[] whereArgs) {
        int count;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDatabase();
            cursor = queryWhere(db, whereClause, whereArgs);
            // Counts all matching rows just to test for one; isEmpty passes null, so any row in
            // the table counts.
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return count > 0;
    }

    public boolean isEmpty() {
        return !exists(null, null);
    }

    public long insert2(T object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null");
        }

        SQLiteDatabase db = getDatabase();
        // Returns the new row id, or -1 when the insert fails.
        long id = db.insert(getTableName(), null, toValues(object));
        closeDatabase();
        return id;
    }

    public boolean updateById(T object) {
        return upsertByField(object, "_id", object.getId());
    }

    public boolean updateField(T object, String fieldName, String fieldValue) {
        return updateWhere(object, fieldName + "=?", new String[]{fieldValue});
    }

    /**
     * Returns true when the update changed a row or, if it changed none, when the insert produced
     * a row id; for example, an _id already stored updates that row and never inserts.
     */
    public boolean upsertByField(T object, String fieldName, String fieldValue) {
        //first attempt to update.  if no rows were updated then insert.
        return updateField(object, fieldName, fieldValue) || insert2(object) != -1L;
    }

    public boolean updateWhere(T object, String whereClause, String[] whereArgs) {
        if (object == null) {
            throw new NullPointerException("Model can not be null");
        }

        try {
            SQLiteDatabase db = getDatabase();
            // Returns true when at least one row matched; the database is closed even if update
            // throws.
            int count = db.update(getTableName(), toValues(object), whereClause, whereArgs);
            return count > 0;
        } finally {
            closeDatabase();
        }
    }

    public void saveAll(ArrayList<T> objects) {
        if (objects == null) {
            throw new NullPointerException("List passed can not be null");
        }

        // One database handle serves the whole loop. Each object is updated by _id and inserted
        // only when no row matched, so one list may mix updates and inserts.
        SQLiteDatabase db = getDatabase();
        try {
            for (T object : objects) {
                int id = db.update(getTableName(), toValues(object), "_id=?", new String[]{object.getId() + ""});
                if (id < 1) {
                    db.insert(getTableName(), null, toValues(object));
                }
            }
        } finally {
            closeDatabase();
        }
    }

    public ArrayList<T> findWhere(String whereClause, String[] whereArgs, String orderBy) {
        return queryList(whereClause, whereArgs, null, null, orderBy, null);
    }

    /**
     * Synchronized on the DAO instance; returns an empty list rather than null when nothing
     * matches, trimmed to its size.
     */
    protected synchronized ArrayList<T> queryList(String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        ArrayList<T> list;

        try {
            SQLiteDatabase db = getDatabase();
            cursor = queryCursor(db, whereClause, whereArgs, groupBy, having, orderBy, limit);
            list = new ArrayList<T>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        T assetObject = fromCursor(cursor);
                        list.add(assetObject);
                    } while (cursor.moveToNext());
                }
            }
            list.trimToSize();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    public ArrayList<T> findAll() {
        // A null where clause and null arguments return every row of the table, in the database's
        // order.
        return queryAll(null, null);
    }

    protected ArrayList<T> queryAll(String whereClause, String[] whereArgs) {
        return findWhere(whereClause, whereArgs, null);
    }
}
