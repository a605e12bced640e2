package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helper class to save persistent values for the time/hour of reminders
 */
public class ReminderTime {

	/**
	 * This class maintains the time of a day.
	 */
	public static class TimeOfDay {
		public int hour = 0;
		public int minute = 0;
		public int second = 0;
		public int millisecond = 0;

		/**
		 * All fields stay 0, so an unsaved time reads back as midnight.
		 */
		TimeOfDay() {
		}

		public TimeOfDay(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
		}

		TimeOfDay(int hour, int minute, int second, int millisecond) {
			this.hour = hour;
			this.minute = minute;
			this.second = second;
			this.millisecond = millisecond;
		}
	}

	private String prefix = "";

	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	private TimeOfDay defaults = new TimeOfDay();

	/**
	 * Constructs a ReminderTime object with the given two parameters.
	 * 
	 * @param context Context used to access the shared preferences
	 * @param prefix The key prefix.
	 */
	public ReminderTime(Context context, String prefix) {
		// All reminders share this one file; only the prefix keeps their keys apart.
		prefs = context.getSharedPreferences("com.pelletix.us.quittercircle.shareprefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
		this.prefix = prefix;
	}

	/**
	 * Constructs a ReminderTime object with the given three parameters and saves the given time.
	 * 
	 * @param context Context used to access the shared preferences
	 * @param prefix The key prefix.
	 * @param timeOfDay A valid instance of {@code TimeOfDay}.
	 */
	public ReminderTime(Context context, String prefix, TimeOfDay timeOfDay) {
		// Overwrites any time already stored under this prefix.
		this(context, prefix);
		this.saveTime(timeOfDay.hour, timeOfDay.minute, timeOfDay.second, timeOfDay.millisecond);
	}

	private void saveTime(int hour, int minute, int second, int millisecond) {
		editor.putInt(hourKey(), hour);
		editor.putInt(minuteKey(), minute);
		editor.putInt(secondKey(), second);
		editor.putInt(millisecondKey(), millisecond);
		// apply writes to disk in the background, but reads through prefs in this process see the
		// new values at once.
		editor.apply();
	}

	private int getHour() {
		// Falls back to 0 when nothing was saved under this prefix.
		return prefs.getInt(hourKey(), defaults.hour);
	}

	private int getMinute() {
		return prefs.getInt(minuteKey(), defaults.minute);
	}

	private int getSecond() {
		return prefs.getInt(secondKey(), defaults.second);
	}

	private int getMillisecond() {
		return prefs.getInt(millisecondKey(), defaults.millisecond);
	}

	private String hourKey() {
		// For prefix "WAKE" the key is "WAKE_HOUR"; a null prefix gives "null_HOUR".
		return prefix + "_HOUR";
	}

	private String minuteKey() {
		return prefix + "_MINUTE";
	}

	private String secondKey() {
		return prefix + "_SECOND";
	}

	private String millisecondKey() {
		return prefix + "_MILLISECOND";
	}

	/**
	 * Formats the stored time in the 12 or 24 hour format of the device
	 * 
	 * @return formatted time
	 */
	public String formatTime() {
		// Only the time fields are replaced, so the date stays today's.
		Calendar c = DateUtils.getNowCalendar();
		c.set(Calendar.HOUR_OF_DAY, getHour());
		c.set(Calendar.MINUTE, getMinute());
		c.set(Calendar.SECOND, getSecond());
		c.set(Calendar.MILLISECOND, getMillisecond());

		// For hour 14 and minute 5 this gives "14:05" in 24-hour mode, or "2:05 PM" in an English
		// locale otherwise.
		SimpleDateFormat df =
			(AppUtils.is24HourFormat(QCApplication.getInstance())) ? new SimpleDateFormat("H:mm",
				Locale.getDefault()) : new SimpleDateFormat("h:mm a", Locale.getDefault());
		return df.format(c.getTime());
	}

	/**
	 * Gets a TimeOfDay object which represents the stored time.
	 */
	public TimeOfDay getTimeOfDay() {
		return new TimeOfDay(this.getHour(), this.getMinute(), this.getSecond(),
			this.getMillisecond());
	}
}
