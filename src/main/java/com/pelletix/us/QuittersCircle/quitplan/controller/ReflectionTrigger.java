/*
 * Schedules a daily alarm at 21:00 local time whose action TriggerDispatcher turns into the
 * "journal" trigger, which may create the reflection tile. createTile starts that same trigger at
 * once without waiting for the alarm.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Calendar;

/**
 * Daily repeating alarm to trigger reflections
 */
public class ReflectionTrigger extends AlarmScheduler {
    public ReflectionTrigger(Context context) {
        super(context);
    }

    /**
     * Makes today's reflection tile now, as the alarm does when it fires.
     */
    public void createTile() {
        TriggerManager.getInstance().triggerAsync("journal");
    }

    @Override
    protected String getAction() {
        return "com.pelletix.us.QuittersCircle.quitplan.TRIGGER_REFLECTION";
    }

    @Override
    protected long getIntervalMillis() {
        return AlarmManager.INTERVAL_DAY;
    }

    @Override
    protected Calendar getTriggerTime() {
        // Picks the next 21:00: at 20:59 it returns today at 21:00, and at 22:30 it returns
        // tomorrow at 21:00. On a lenient Calendar, a day-of-year past the end of the year rolls
        // over into January.
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        if (currentHour >= 21) { // 9 PM local time
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 21);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal;
    }
}
