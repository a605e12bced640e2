/*
 * Stores and reads ContentItem rows in contentTable through the SQLiteDatabase that
 * DatabaseConnection hands out. Each method gets the database with getDatabase, runs one query,
 * update, insert or delete, and turns cursor rows into items with ContentItem.fromCursor. It then
 * calls closeDatabase. ContentType values are matched by their enum ordinals, so the stored
 * numbers depend on the order of the constants in ContentType. Except for deleteWhere, the methods
 * catch exceptions and return whatever they had built so far, such as 0, null, false or a partial
 * list.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentType;

import java.util.ArrayList;

public class ContentDao extends DatabaseConnection {
    private static final String TAG = "com.pelletix.us.QuittersCircle.database.a.b";

    /**
     * This projection is shared by findByContentId, findByTypes, findByTypeOrdered and
     * findBySubTypeOrdered; the rawQuery methods select every column instead.
     */
    private static final String[] COLUMNS = new String[]{
            "contentID",
            "imageURL",
            "text",
            "title",
            "enumVal",
            "subContenttype",
            "decimalVal",
            "countVal",
            "contentType",
            "event",
            "timestamp",
            "localId",
            "displayInnerCircle"};

    public ContentDao(Context context) {
        super(context);
    }

    /**
     * Turns each type into its ordinal as a string, keeping the order of the types, so the
     * arguments line up with the placeholders from contentTypeClause; for example, two types give
     * a two-element array.
     */
    private String[] toOrdinalStrings(ContentType[] types) {
        String[] args = new String[types.length];

        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].ordinal() + "";
        }
        return args;
    }

    /**
     * Builds contentType IN (...) from AppUtils.createPlaceholders(count), whose placeholders must
     * match the number of arguments bound with it.
     */
    private String contentTypeClause(int count) {
        return "contentType" + " IN (" +
                AppUtils.createPlaceholders(count) +
                ")";
    }

    /**
     * Has the same shape as contentTypeClause but on subContenttype, with a count of 1 to match
     * the single ordinal that findByTypeOrdered binds.
     */
    private String subContentTypeClause() {
        return "subContenttype" + " IN (" +
                AppUtils.createPlaceholders(1) +
                ")";
    }

    /**
     * Check existence of a row and update/save accordingly
     */
    public long save(ContentItem contentItem) {
        // Stays 0 if any step throws, since the exception is caught and ignored.
        long updateAndCreatedId = 0;
        //save using contentItem
        ContentValues values;
        SQLiteDatabase db = getDatabase();
        try {
            values = contentItem.toContentValues();
            // The update matches on localId, so a row saved earlier with the same localId is
            // overwritten instead of duplicated; the call returns how many rows changed.
            updateAndCreatedId = db.update(
                    "contentTable",
                    values,
                    "localId" + "=?",
                    new String[]{"" + contentItem.getLocalId()});

            if (!(updateAndCreatedId >= 1)) {
                // Runs only when no row was updated, and the result then becomes the new row id,
                // or -1 if SQLiteDatabase.insert fails; callers get a count of 1 for an update but
                // a row id such as 42 for an insert.
                updateAndCreatedId = db.insert("contentTable", null, values);
            }

        } catch (Exception e) {

        }
        closeDatabase();

        return updateAndCreatedId;
    }

    public ContentItem findByContentId(int id) {
        Cursor cursor = null;
        ContentItem item = null;
        SQLiteDatabase db = getDatabase();
        try {
            // Runs a distinct query on contentID. The loop overwrites item for each row, so when
            // several rows share the id the last one read is returned, and null is returned when
            // none match.
            cursor = db.query(true, "contentTable", COLUMNS, "contentID" + " = ?", new String[]{id + ""}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    item = ContentItem.fromCursor(cursor);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return item;
    }

    public ContentItem findByLocalId(String localId) {
        Cursor cursor = null;
        ContentItem item = null;
        SQLiteDatabase db = getDatabase();
        try {

            // localId goes in as an escaped literal, so a value like ab'c becomes 'ab''c'; as in
            // findByContentId, the last matching row wins.
            String query = "select * from contentTable where " +
                    "localId" + " = " + DatabaseUtils.sqlEscapeString(localId);

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    item = ContentItem.fromCursor(cursor);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return item;
    }

    public ArrayList<ContentItem> findByTypeOrdered(int limit, String fieldToSortBy, ContentType type) {
        ArrayList<ContentItem> retVal = new ArrayList<ContentItem>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            // Filters on subContenttype, not contentType, using the ordinal of the given type.
            String selection = subContentTypeClause();
            String[] selectionArgs = {type.ordinal() + ""};
            // fieldToSortBy goes into the ORDER BY text as given, so it must be a valid ordering
            // term; the limit is passed as its decimal string.
            String orderBy = fieldToSortBy + " ASC ";
            cursor = db.query("contentTable", COLUMNS, selection, selectionArgs, null, null, orderBy, limit + "");

            if (cursor.moveToFirst()) {
                do {

                    retVal.add(ContentItem.fromCursor(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return retVal;
    }

    public ArrayList<ContentItem> findByTypes(int limit, ContentType... types) {
        ArrayList<ContentItem> retVal = new ArrayList<ContentItem>();
        SQLiteDatabase db = getDatabase();

        Cursor cursor = null;

        try {

            // Matches rows whose contentType is any of the given types, with no ordering, up to
            // limit rows; for example, Article and Tip give an IN list with two arguments.
            String selection = contentTypeClause(types.length);
            String[] selectionArgs = toOrdinalStrings(types);

            cursor = db.query("contentTable",
                    COLUMNS, selection, selectionArgs, null, null, null, limit + "");

            if (cursor.moveToFirst()) {
                do {
                    ContentItem contentItem = ContentItem.fromCursor(cursor);
                    retVal.add(contentItem);
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return retVal;
    }

    public ArrayList<ContentItem> findBySubTypeOrdered(ContentType contentType, String fieldToSortBy) {
        ArrayList<ContentItem> retVal = new ArrayList<ContentItem>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {

            String[] selectionArgs = {contentType.ordinal() + ""};
            String orderBy = fieldToSortBy + " ASC ";

            // Works like findByTypeOrdered but with no row limit and an equality test on
            // subContenttype.
            cursor = db.query(
                    false,
                    "contentTable",
                    COLUMNS,
                    "subContenttype" + " = ?",
                    selectionArgs,
                    null,
                    null,
                    orderBy, null);

            if (cursor.moveToFirst()) {
                do {
                    ContentItem contentItem = ContentItem.fromCursor(cursor);
                    retVal.add(contentItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return retVal;
    }

    public boolean deleteWhere(String fieldName, String fieldValue) {
        SQLiteDatabase db = getDatabase();
        // fieldName is pasted into the where clause and must be a column name, while the value is
        // bound; the method returns true when at least one row was removed.
        int deleteCount = db.delete("contentTable", fieldName + "=?", new String[]{fieldValue});
        closeDatabase();

        return deleteCount > 0;
    }


    public String getContentIdByLocalId(String localId) {
        String contentId = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.rawQuery("SELECT * FROM  " + "contentTable" + " where " + "localId" + "=?", new String[]{localId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Keeps the contentID of the last matching row as text; the result stays null
                    // when no row matches.
                    contentId = cursor.getString(cursor.getColumnIndex("contentID"));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                contentId = null;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return contentId;
    }

    public ArrayList<ContentItem> findQuitCards() {
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            // The ordinal is an int appended directly to the SQL, so no argument binding is
            // needed; findArticles and findTips do the same for their types.
            cursor = db.rawQuery(
                    "SELECT * FROM  " + "contentTable"
                            + " where " + "contentType" +
                            " = " + ContentType.QuitCard.ordinal(), null);

            if (cursor.moveToFirst()) {
                do {
                    ContentItem item = ContentItem.fromCursor(cursor);

                    contentItems.add(item);
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return contentItems;
    }

    public boolean existsByLocalId(String localId) {
        // Starts true and is kept only when a row is found; no row, or an exception from the
        // query, sets it to false.
        boolean exists = true;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.rawQuery("SELECT * FROM  " + "contentTable" + " where " + "localId" + "=?", new String[]{localId});

            if (cursor != null && cursor.moveToFirst()) {
                // a row was found; a failure while walking the rest keeps the result
                try {
                    do {
                    } while (cursor.moveToNext());
                    cursor.close();
                } catch (Exception e) {

                }
            } else {
                exists = false;
            }

        } catch (Exception e) {
            exists = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return exists;
    }

    public ArrayList<ContentItem> findArticles() {
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "SELECT * FROM  " + "contentTable"
                            + " where " + "contentType" +
                            " = " + ContentType.Article.ordinal(), null);

            if (cursor.moveToFirst()) {
                do {
                    ContentItem item = ContentItem.fromCursor(cursor);
                    contentItems.add(item);
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return contentItems;
    }

    public ArrayList<ContentItem> findTips() {
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "SELECT * FROM  " + "contentTable"
                            + " where " + "contentType" +
                            " = " + ContentType.Tip.ordinal(), null);

            if (cursor.moveToFirst()) {
                do {
                    ContentItem item = ContentItem.fromCursor(cursor);
                    contentItems.add(item);
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return contentItems;
    }
}
