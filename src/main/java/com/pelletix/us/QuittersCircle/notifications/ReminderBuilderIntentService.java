/*
 * Rebuilds alarms from the reminder table. startBuild enqueues the intent as a job, and for the
 * SET_REMINDERS_ACTION action onHandleWork schedules each stored record's id, one call per record.
 * It then refreshes the morning and evening messages.
 */
package com.pelletix.us.QuittersCircle.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.pelletix.us.QuittersCircle.database.event.ReminderTable;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.List;

/**
 * Reminder builder service. It schedules the stored reminders again, e.g. after
 * device boot.
 */
public class ReminderBuilderIntentService extends JobIntentService {

	public ReminderBuilderIntentService() {
		super();

	}


	/**
	 * Every enqueue uses job id 10000, and JobIntentService expects one fixed id per service
	 * class.
	 */
	public static void startBuild(Context context, Intent intent) {
		enqueueWork(context,
				ReminderBuilderIntentService.class,
				10000, intent);

	}

	private void rebuildReminders() {

		final ReminderTable reminderTable = new ReminderTable(this);

		List<ReminderRecord> reminders = reminderTable.getReminders();

		for (ReminderRecord record : reminders) {
			NotificationScheduler.scheduleAlarms(new int[]{record.getTpId()});
		}

		AppSyncManager.updateReminderSchedule();

	}

	@Override
	protected void onHandleWork(Intent intent) {
		// Intents with no action or any other action are ignored.
		if (intent.getAction() != null) {
			if (intent.getAction().equals("SET_REMINDERS_ACTION")) {
				rebuildReminders();
			}
		}
	}
}
