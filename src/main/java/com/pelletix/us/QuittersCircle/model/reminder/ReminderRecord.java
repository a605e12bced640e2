/*
 * One reminder, converted to and from the reminder table's columns reminderID, fireDate,
 * reminderTime, reminderType, repeatInterval, duration, eventID and TP_ID. The public constructor
 * sets only tpId and a matching id; every other field is filled only through fromCursor.
 */
package com.pelletix.us.QuittersCircle.model.reminder;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;

public class ReminderRecord {
	private String reminderId = "";
	private long fireDate = 0;
	private long reminderTime = 0;
	private int reminderType = 0;
	private long repeatInterval = 0;
	private long duration = 0;
	private String eventId = "";
	/**
	 * -1 stands until a constructor runs; each constructor sets it.
	 */
	private int tpId = -1;

	/**
	 * Constructor
	 * 
	 * @param tpId
	 */
	public ReminderRecord(int tpId) {
		// The id is the decimal text of tpId, so tpId 12 gives reminderId "12"; all other fields
		// stay at their zero or "" defaults.
		this.reminderId = "" + tpId;
		this.tpId = tpId;
	}

	/**
	 * Private, so rows can be loaded only through fromCursor.
	 */
	private ReminderRecord(String reminderId, long fireDate, long reminderTime, int reminderType, long repeatInterval,
			long duration, String eventId, int tpId) {
		super();
		this.reminderId = reminderId;
		this.fireDate = fireDate;
		this.reminderTime = reminderTime;
		this.reminderType = reminderType;
		this.repeatInterval = repeatInterval;
		this.duration = duration;
		this.eventId = eventId;
		this.tpId = tpId;
	}

	/**
	 * Create a ReminderRecord object from the current row of a reminders DB cursor.
	 */
	public static ReminderRecord fromCursor(Cursor cb) {
		// The cursor must already be on a row, and its column names must match those written by
		// toContentValues, so a stored record reads back with the same eight values.
		return new ReminderRecord(cb.getString(AppUtils.getColumnIndex(cb, "reminderID")),
				cb.getLong(AppUtils.getColumnIndex(cb, "fireDate")),
				cb.getLong(AppUtils.getColumnIndex(cb, "reminderTime")),
				cb.getInt(AppUtils.getColumnIndex(cb, "reminderType")),
				cb.getLong(AppUtils.getColumnIndex(cb, "repeatInterval")),
				cb.getLong(AppUtils.getColumnIndex(cb, "duration")),
				cb.getString(AppUtils.getColumnIndex(cb, "eventID")),
				cb.getInt(AppUtils.getColumnIndex(cb, "TP_ID")));
	}

	/**
	 * Return a ContentValues object with all this ReminderRecord object's
	 * values.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("reminderID", this.getReminderId());
		cv.put("fireDate", this.getFireDate());
		cv.put("reminderTime", this.getReminderTime());
		cv.put("reminderType", this.getReminderType());
		// Read straight from the field because this value has no getter.
		cv.put("repeatInterval", this.repeatInterval);
		cv.put("duration", this.getDuration());
		cv.put("eventID", this.getEventId());
		cv.put("TP_ID", this.getTpId());
		return cv;
	}

	/**
	 * These getters are private and exist for toContentValues; outside code cannot read eventId,
	 * reminderTime, reminderType or duration.
	 */
	private String getEventId() {
		return eventId;
	}

	private long getReminderTime() {
		return reminderTime;
	}

	private int getReminderType() {
		return reminderType;
	}

	private long getDuration() {
		return duration;
	}

	public long getFireDate() {
		return fireDate;
	}

	public String getReminderId() {
		return reminderId;
	}

	public int getTpId() {
		return tpId;
	}
}
