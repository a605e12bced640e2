/*
 * Schedules a one-off alarm at local midnight, a given number of days after the start timestamp.
 * The day offset serves both as the request code and to compute the trigger time. AlarmScheduler
 * receives the action string and the interval of -1.
 */
package com.pelletix.us.QuittersCircle.survey.trigger;

import android.content.Context;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.quitplan.controller.AlarmScheduler;

import java.util.Calendar;

public class SurveyDayAlarm extends AlarmScheduler {

	private final int dayOffset;

	public SurveyDayAlarm(Context context, int dayOffset){
		super(context);

		this.dayOffset = dayOffset;
	}

	@Override
	protected String getAction(){
		return "com.pelletix.us.QuittersCircle.survey.MIDNIGHT_TRIGGER";
	}

	@Override
	protected long getIntervalMillis(){
		return -1;
	}

	@Override
	protected Calendar getTriggerTime(){
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(AppUtils.getInstance().getStartTimestamp());
		// A lenient Calendar rolls past the year's end, so day 360 plus 10 in a 365-day year
		// becomes day 5 of the next year.
		date.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR) + getRequestCode());
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		return date;
	}

	@Override
	protected int getRequestCode(){
		return dayOffset;
	}
}
