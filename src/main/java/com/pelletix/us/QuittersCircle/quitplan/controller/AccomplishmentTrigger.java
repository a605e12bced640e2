/*
 * Supplies the alarm scheduler with a one-off trigger time of 7:00 on a chosen day and the
 * accomplishment action, which TriggerDispatcher turns into a check of the QD_MT3 tile.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.content.Context;

import java.util.Calendar;

/**
 * Alarm at 7 AM on the given date to trigger checks for accomplishments
 */
public class AccomplishmentTrigger extends AlarmScheduler {
    private final Calendar calendar = Calendar.getInstance();
    public AccomplishmentTrigger(Context context, int year, int month, int day) {
        super(context);
        // Calendar months are zero-based, so callers pass 0 for January; seconds and milliseconds
        // keep their values from when the field was created.
        calendar.set(year,month,day,7,0);
    }
    
    @Override
    protected String getAction() {
        return "com.pelletix.us.QuittersCircle.quitplan.TRIGGER_ACCOMPLISHMENT";
    }

    @Override
    protected long getIntervalMillis() {
        return -1L;
    }

    @Override
    protected Calendar getTriggerTime() {
        return calendar;
    }
}
