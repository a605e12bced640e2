/*
 * Models a smoke-free progress report. Gson fills it from JSON under the SerializedName keys, and
 * loadFromCursor fills it from a database row. toContentValues writes the same column names that
 * loadFromCursor reads, storing badgeTiles as JSON text. isStale compares lastFetchTime with the
 * clock against a one-hour limit. equals compares the Gson JSON of both objects.
 */
package com.pelletix.us.QuittersCircle.model.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmokeFreeReport implements ReportSource {
    @SerializedName("id")
    private String id;

    @SerializedName("daysSmokeFreeCount")
    private String daysSmokeFreeCount;

    @SerializedName("goalAchievedCount")
    private String goalAchievedCount;

    @SerializedName("daysToQuitCount")
    private String daysToQuitCount;

    @SerializedName("moneySavedCount")
    private String moneySavedCount;

    @SerializedName("goalSetCount")
    private String goalSetCount;

    @SerializedName("longestStreak")
    private String longestStreak;

    @SerializedName("badgeTiles")
    private ArrayList<String> badgeTiles;

    /**
     * Epoch milliseconds as a decimal string, set when the object is constructed. It has no
     * SerializedName, so Gson maps it under its field name.
     */
    private String lastFetchTime = String.valueOf(System.currentTimeMillis());

    @SerializedName("daysSmokeFreeContCount")
    private String daysSmokeFreeContCount;

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("reportType")
    private String reportType;

    @SerializedName("cigaretteCountDaily")
    private String cigaretteCountDaily;

    @SerializedName("cigaretteCountWeekly")
    private String cigaretteCountWeekly;

    @SerializedName("cigaretteCountMonthly")
    private String cigaretteCountMonthly;

    @SerializedName("cigaretteCountYearly")
    private String cigaretteCountYearly;

    @SerializedName("moneySpentCount")
    private String moneySpentCount;

    @SerializedName("memberSinceDays")
    private String memberSinceDays;

    /**
     * This field also has no SerializedName and stays 0 unless it is set or loaded.
     */
    private int maxSmokeFreeCount;

    public void setMaxSmokeFreeCount(int maxSmokeFreeCount){
        this.maxSmokeFreeCount=maxSmokeFreeCount;
    }

    public SmokeFreeReport() {
        super();
    }

    public SmokeFreeReport(Cursor c) {
        super();
        loadFromCursor(c);
    }

    public void loadFromCursor(final Cursor cursor) {
        final ContentValues cv = new ContentValues();
        // The row is copied into ContentValues so each column is read by name, and an absent
        // column reads as null.
        DatabaseUtils.cursorRowToContentValues(cursor, cv);

        id = cv.getAsString("_id");
        daysSmokeFreeCount = cv.getAsString("daysSmokeFreeCount");
        goalAchievedCount = cv.getAsString("goalAchievedCount");
        daysToQuitCount = cv.getAsString("daysToQuitCount");
        moneySavedCount = cv.getAsString("moneySavedCount");
        goalSetCount = cv.getAsString("goalSetCount");
        longestStreak = cv.getAsString("longestStreak");
        final Type type = new TypeToken<ArrayList<String>>() { }.getType();
        // Stored JSON text is parsed back into a list, and stored text "null" gives a null list.
        badgeTiles = new GsonBuilder().create().fromJson(cv.getAsString("badgeTiles"), type);
        // This replaces the construction-time value with the stored one, so isStale measures the
        // time since the stored fetch.
        lastFetchTime = cv.getAsString("lastFetchTime");

        daysSmokeFreeContCount = cv.getAsString("daysSmokeFreeContCount");
        createTime = cv.getAsString("createTime");
        reportType = cv.getAsString("reportType");
        cigaretteCountDaily = cv.getAsString("cigaretteCountDaily");
        cigaretteCountWeekly = cv.getAsString("cigaretteCountWeekly");
        cigaretteCountMonthly = cv.getAsString("cigaretteCountMonthly");
        cigaretteCountYearly = cv.getAsString("cigaretteCountYearly");
        moneySpentCount = cv.getAsString("moneySpentCount");
        memberSinceDays = cv.getAsString("memberSinceDays");

        // The column must be present and non-null, because unboxing the Integer result throws
        // NullPointerException otherwise.
        maxSmokeFreeCount = cv.getAsInteger("maxSmokeFreeCount");
    }

    public void setLastFetchTime(String lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    public String getDaysSmokeFreeCount() {
        return daysSmokeFreeCount;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getMoneySavedCount() {
        // Null is shown as "0" here only, while toContentValues writes the raw field so a null
        // stays null in the row.
        return moneySavedCount != null ? moneySavedCount : "0";
    }

    public String getLongestStreak() {
        return longestStreak;
    }

    public ArrayList<String> getBadgeTiles() {
        return badgeTiles;
    }

    @Override
    public boolean equals(Object rhs) {
        // Two reports are equal when their JSON text matches, and that includes lastFetchTime. rhs
        // must be non-null, since toString is called on it.
        return TextUtils.equals(toString(), rhs.toString());
    }

    public String getLastFetchTime() {
        return lastFetchTime;
    }

    public String getDaysSmokeFreeContCount() {
        return daysSmokeFreeContCount;
    }

    public int getMaxSmokeFreeCount() {
        return maxSmokeFreeCount;
    }

    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("_id", getId());
        cv.put("daysSmokeFreeCount", getDaysSmokeFreeCount());
        cv.put("goalAchievedCount", goalAchievedCount);
        cv.put("daysToQuitCount", daysToQuitCount);
        cv.put("moneySavedCount", moneySavedCount);
        cv.put("goalSetCount", goalSetCount);
        cv.put("longestStreak", getLongestStreak());
        // Gson writes a null list as the text "null", which loadFromCursor turns back into null.
        cv.put("badgeTiles", new GsonBuilder().create().toJson(getBadgeTiles()));
        cv.put("lastFetchTime", getLastFetchTime());

        cv.put("daysSmokeFreeContCount", getDaysSmokeFreeContCount());
        cv.put("createTime", createTime);
        cv.put("reportType", reportType);
        cv.put("cigaretteCountDaily", cigaretteCountDaily);
        cv.put("cigaretteCountWeekly", cigaretteCountWeekly);
        cv.put("cigaretteCountMonthly", cigaretteCountMonthly);
        cv.put("cigaretteCountYearly", cigaretteCountYearly);
        cv.put("moneySpentCount", moneySpentCount);
        cv.put("memberSinceDays", memberSinceDays);
        cv.put("maxSmokeFreeCount", getMaxSmokeFreeCount());

        return cv;
    }

    public boolean isStale() {
        // one hour in milliseconds
        final long THRESHOLD = 3600000L;

        // A null or empty fetch time counts as stale. Otherwise the absolute difference is used,
        // so a time far in the future is stale too. A fetch 3,600,001 ms ago is stale, while one
        // exactly 3,600,000 ms ago is not. A non-numeric value throws NumberFormatException.
        return (TextUtils.isEmpty(getLastFetchTime()) ||
                Math.abs(System.currentTimeMillis() - Long.parseLong(getLastFetchTime())) > THRESHOLD);
    }

    @Override
    public String toString() {
        // The Gson from AppUtils.createGson decides which fields appear, and so decides what
        // equals compares.
        return AppUtils.createGson().toJson(this);
    }
}
