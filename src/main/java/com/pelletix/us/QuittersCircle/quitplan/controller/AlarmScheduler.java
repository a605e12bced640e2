/*
 * Wraps AlarmManager for one alarm whose action, trigger time and repeat interval come from a
 * subclass. schedule() sets a repeating alarm, or an exact one-shot alarm when the interval is -1.
 * cancel() rebuilds the same PendingIntent, so AlarmManager matches and removes the alarm set
 * earlier. Each alarm is a broadcast addressed to this app's package.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public abstract class AlarmScheduler {

    private final Context context;
    private final AlarmManager alarmManager;
    protected AlarmScheduler(
        Context context
    ) {
        this.context = context;
        this.alarmManager = (AlarmManager) context
                .getSystemService(
                        Context.ALARM_SERVICE
                );
    }

    /**
     * Alarms that share an action are told apart only by this code; override it when one subclass
     * schedules more than one alarm.
     */
    protected int getRequestCode() {
        return 0;
    }
    protected abstract String getAction();
    protected abstract Calendar getTriggerTime();
    /**
     * Return -1 for a one-shot exact alarm; any other value is the repeat period in milliseconds.
     */
    protected abstract long getIntervalMillis();

    private void setRepeatingAlarm() {
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            getTriggerTime().getTimeInMillis(),
            getIntervalMillis(),
            buildPendingIntent()
        );
    }

    private void setExactAlarm() {
        // From API 23 the while-idle variant lets the alarm fire during Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                getTriggerTime().getTimeInMillis(),
                buildPendingIntent()
            );

        } else {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                getTriggerTime().getTimeInMillis(),
                buildPendingIntent()
            );
        }
    }

    /**
     * Cancels only when action, package and request code match those used in schedule().
     */
    private void cancelAlarm() {
        alarmManager.cancel(
            buildPendingIntent()
        );
    }

    private PendingIntent buildPendingIntent() {
        return PendingIntent.getBroadcast(
            context,
            getRequestCode(),
            buildIntent(),
            // Required from API 31 (the app targets 33); the alarm's intent is never changed.
            PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Addressed to this app's package, so the receiver declared in the manifest gets it from
     * API 26 on, where implicit broadcasts no longer reach manifest receivers.
     */
    private Intent buildIntent() {
        return new Intent(
            getAction()
        ).setPackage(context.getPackageName());
    }
    public void schedule() {
        if (getIntervalMillis() != -1) {
            setRepeatingAlarm();
        } else {
            setExactAlarm();
        }
    }
    public void cancel() {
        cancelAlarm();
    }
}
