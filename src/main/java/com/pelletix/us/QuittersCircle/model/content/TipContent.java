/*
 * Holds one row of the tips table and converts it in both directions. fromCursor copies the
 * cursor's current row into ContentValues and builds an instance from the named columns.
 * toContentValues writes the fields back under the same column names, except tipID, which it reads
 * but never writes. The public constructor leaves title null; only fromCursor fills it in, through
 * the private constructor.
 */
package com.pelletix.us.QuittersCircle.model.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * Entity object representing a row from the tips table
 */

public class TipContent {

    private String message;

    private String title;

    private long timeStamp;

    private TipsTypes tipsType;

    private QuitTipScreenDeepLink screenDeepLink;

    private String articleId;

    private final int tipId;

    private final int dayToAppearOn;

    private String type3PostText;

    private boolean isForSupporter = false;

    private boolean isForQuitter = false;

    public TipContent(int tipId,
                      String message,
                      String type3PostText,
                      long timeStamp,
                      TipsTypes tipsType,
                      QuitTipScreenDeepLink screenDeepLink,
                      String articleId,
                      boolean isForSupporter,
                      boolean isForQuitter,
                      int dayToAppearOn) {
        this(tipId,
                message,
                type3PostText,
                null, timeStamp,
                tipsType,
                screenDeepLink,
                articleId,
                isForSupporter,
                isForQuitter,
                dayToAppearOn);
    }

    private TipContent(int tipId,
                       String message,
                       String type3PostText,
                       String title,
                       long timeStamp,
                       TipsTypes tipsType,
                       QuitTipScreenDeepLink screenDeepLink,
                       String articleId,
                       boolean isForSupporter,
                       boolean isForQuitter,
                       int dayToAppearOn) {
        this.tipId = tipId;
        this.message = message;
        this.title = title;
        this.timeStamp = timeStamp;
        this.tipsType = tipsType;
        this.screenDeepLink = screenDeepLink;
        this.isForQuitter = isForQuitter;
        this.articleId = articleId;
        this.isForSupporter = isForSupporter;
        this.dayToAppearOn = dayToAppearOn;
        this.type3PostText = type3PostText;
    }


    public static TipContent fromCursor(Cursor cursor) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        // screenDeepLink is the one nullable enum column: a null value becomes a null deep link
        // instead of being passed to fromValue.
        QuitTipScreenDeepLink tmpTipScreenDeepLink = cv.getAsInteger("screenDeepLink") == null ? null : QuitTipScreenDeepLink
                .fromValue(cv.getAsInteger("screenDeepLink"));
        // tipID, timeStamp, category, forSupporter, forQuitter and dayToAppearOn are unboxed, so a
        // null in any of those columns throws NullPointerException.
        return new TipContent(cv.getAsInteger("tipID"),
                cv.getAsString("message"),
                cv.getAsString("posttext"),
                cv.getAsString("title"),
                cv.getAsLong("timeStamp"),
                TipsTypes.fromValue(cv.getAsInteger("category")),
                tmpTipScreenDeepLink,
                cv.getAsString("articleID"),
                intToBoolean(cv.getAsInteger("forSupporter")),
                intToBoolean(cv.getAsInteger("forQuitter")),
                cv.getAsInteger("dayToAppearOn"));
    }

    /**
     * Only 1 means true; 0, 2 or any other value gives false.
     */
    private static boolean intToBoolean(int value) {
        return value == 1;
    }

    /**
     * Private because only toContentValues uses it.
     */
    private int getDayToAppearOn() {
        return dayToAppearOn;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message", getMessage());
        contentValues.put("posttext", getType3PostText());
        // tipsType must be non-null, or getValue throws NullPointerException.
        contentValues.put("category", getTipsType().getValue());
        contentValues.put("title", getTitle());
        contentValues.put("articleID", getArticleId());
        // Writes an explicit null when there is no deep link, which fromCursor turns back into a
        // null deep link.
        contentValues.put("screenDeepLink", getScreenDeepLink() != null ? getScreenDeepLink().getValue() : null);
        // The booleans are stored as Boolean values, which SQLite keeps as 1 or 0, so intToBoolean
        // reads them back correctly.
        contentValues.put("forSupporter", isForSupporter());
        contentValues.put("forQuitter", isForQuitter());
        contentValues.put("dayToAppearOn", getDayToAppearOn());
        contentValues.put("timeStamp", getTimeStamp());
        return contentValues;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public TipsTypes getTipsType() {
        return tipsType;
    }

    public QuitTipScreenDeepLink getScreenDeepLink() {
        return screenDeepLink;
    }

    public String getArticleId() {
        return articleId;
    }

    public boolean isForSupporter() {
        return isForSupporter;
    }

    public boolean isForQuitter() {
        return isForQuitter;
    }

    public int getTipId() {
        return tipId;
    }

    public String getType3PostText() {
        return type3PostText;
    }

    @Override
    public String toString() {
        return "TipContent{" +
                "mMessage='" + message + '\'' +
                ", mTitle='" + title + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mTipsType=" + tipsType +
                ", mScreenDeepLink=" + screenDeepLink +
                ", mTipId=" + tipId +
                ", mArticleID='" + articleId + '\'' +
                ", mDay=" + dayToAppearOn +
                ", mType3PostText='" + type3PostText + '\'' +
                ", mIsSupporter=" + isForSupporter +
                ", mIsQuitter=" + isForQuitter +
                '}';
    }
}
