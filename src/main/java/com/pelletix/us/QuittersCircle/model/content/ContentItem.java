/*
 * Carries one piece of app content and maps it to and from a database row. fromCursor reads the
 * current row of a Cursor into the full constructor, and toContentValues writes the same thirteen
 * columns back, so the two must keep identical column names. The content type is stored as its
 * enum ordinal and decoded with ContentType.values(). The private getters are used only by
 * toContentValues.
 */
package com.pelletix.us.QuittersCircle.model.content;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;

public class ContentItem {

    /**
     * Empty strings are the defaults for an item made with the no-argument constructor.
     */
    private String contentId = "", imageUrl = "", text = "", title = "";
    /**
     * Null unless set through the full constructor; toContentValues calls ordinal() on it, so it
     * must be set before saving.
     */
    private ContentType contentType;
    private int enumVal = 0;
    private double decimalVal = 0;
    private int countVal = 0;

    private String event;
    private int subContentType = 0;
    private long timestamp;
    private String localId;

    private int displayInnerCircle;

    public ContentItem() {

    }

    /**
     * Argument order differs from field order: subContentType comes fourth and title fifth, so
     * callers such as fromCursor must pass them in that order.
     */
    public ContentItem(String contentId, String imageUrl, String text, int subContentType, String title, int enumVal, double decimalVal, int countVal, ContentType contentType, String event, long timestamp, String localId, int innerCircle) {
        this.contentId = contentId;
        this.imageUrl = imageUrl;
        this.text = text;
        this.title = title;
        this.enumVal = enumVal;
        this.decimalVal = decimalVal;
        this.countVal = countVal;
        this.contentType = contentType;
        this.event = event;
        this.subContentType = subContentType;
        this.timestamp = timestamp;
        this.localId = localId;
        this.displayInnerCircle = innerCircle;

    }

    /**
     * Reads the cursor's current row, so the caller must have moved it onto a row first. The
     * "contentType" column holds an ordinal: a stored 9 gives ContentType.Tip, and a value outside
     * 0 to 13 throws ArrayIndexOutOfBoundsException. The "subContenttype" spelling must match the
     * key in toContentValues.
     */
    public static ContentItem fromCursor(Cursor cursor) {
        return new ContentItem(cursor.getString(AppUtils.getColumnIndex(cursor, "contentID")),
                cursor.getString(AppUtils.getColumnIndex(cursor, "imageURL")),
                cursor.getString(AppUtils.getColumnIndex(cursor, "text")),
                cursor.getInt(AppUtils.getColumnIndex(cursor, "subContenttype")),
                cursor.getString(AppUtils.getColumnIndex(cursor, "title")),
                cursor.getInt(AppUtils.getColumnIndex(cursor, "enumVal")),
                cursor.getDouble(AppUtils.getColumnIndex(cursor, "decimalVal")),
                cursor.getInt(AppUtils.getColumnIndex(cursor, "countVal")),
                ContentType.values()[cursor.getInt(AppUtils.getColumnIndex(cursor, "contentType"))],
                cursor.getString(AppUtils.getColumnIndex(cursor, "event")),
                cursor.getLong(AppUtils.getColumnIndex(cursor, "timestamp")),
                cursor.getString(AppUtils.getColumnIndex(cursor, "localId")),
                cursor.getInt(AppUtils.getColumnIndex(cursor, "displayInnerCircle")));
    }
    /**
     * Private accessors read only by toContentValues.
     */
    private int getEnumVal(){
        return enumVal;
    }
    private double getDecimalVal(){
        return decimalVal;
    }
    private int getCountVal(){
        return  countVal;
    }
    private String getEvent(){return event;}
    private int getDisplayInnerCircle(){return displayInnerCircle;}

    public long getTimestamp() {
        return timestamp;
    }

    public String getLocalId() {
        return localId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getSubContentType() {
        return subContentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Builds a row keyed by the column names that fromCursor reads. The content type goes in as
     * its ordinal, so reordering ContentType's constants changes what stored rows decode to.
     */
    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("contentID", getContentId());
        contentValues.put("imageURL", getImageUrl());
        contentValues.put("text", getText());
        contentValues.put("title", getTitle());
        contentValues.put("enumVal", getEnumVal());
        contentValues.put("decimalVal", getDecimalVal());
        contentValues.put("countVal", getCountVal());
        contentValues.put("contentType", getContentType().ordinal());
        contentValues.put("event", getEvent());
        contentValues.put("subContenttype", getSubContentType());
        contentValues.put("timestamp", getTimestamp());
        contentValues.put("localId", getLocalId());
        contentValues.put("displayInnerCircle", getDisplayInnerCircle());
        return contentValues;
    }
}
