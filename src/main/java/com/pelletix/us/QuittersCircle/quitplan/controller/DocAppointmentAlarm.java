/*
 * One-shot exact alarm at 19:00 on a given date, broadcasting the doctor's-appointment trigger
 * action.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.content.Context;

import java.util.Calendar;

public class DocAppointmentAlarm extends AlarmScheduler {
    private final Calendar calendar;
    public DocAppointmentAlarm(
        Context context,
        int year,
        int month,
        int day
    ) {
        super(context);
        calendar = Calendar.getInstance();
        // Month is zero-based as in Calendar; seconds and milliseconds keep the values from
        // getInstance().
        calendar.set(
            year,
            month,
            day,
            19,
            0
        );
    }
    @Override
    protected String getAction() {
        return "com.pelletix.us.QuittersCircle.quitplan.TRIGGER_DOC_APPOINTMENT";
    }
    @Override
    protected Calendar getTriggerTime() {
        return calendar;
    }
    @Override
    protected long getIntervalMillis() {
        // -1 makes schedule() set an exact alarm.
        return -1;
    }
}
