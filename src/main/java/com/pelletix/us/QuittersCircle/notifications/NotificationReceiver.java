/*
 * Handles reminder and notification-button broadcasts. Intents whose action has the database
 * action prefix go to DBActionIntentService. All others are shown as a message notification by id,
 * and id 3011 is also recorded as triggered.
 */
package com.pelletix.us.QuittersCircle.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.DBActionIntentService;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Notification buttons (NotificationIntents) arrive here and are handed on to
		// DBActionIntentService.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().startsWith("com.pelletix.us.QuittersCircle.database.action.")) {
			DBActionIntentService.start(context, intent);
			return;
		}

		if (intent != null) {

			String messageKey;
			
			// TP_ID takes precedence over PFIZER_MESSAGE_KEY, and the chosen key is read again
			// below. A missing id gives -1, which is still passed to showMessageNotification.
			if (intent.hasExtra("TP_ID")) {

				int tpId = intent.getIntExtra("TP_ID", -1);
				if (tpId == 3011) {
					SharedPreferencesStore
							.setNotificationTriggeredOn(3011);
				}

				messageKey = "TP_ID";
				
			} else {
			
				int tpId = intent.getIntExtra("PFIZER_MESSAGE_KEY", -1);
				if (tpId == 3011) {
					SharedPreferencesStore
							.setNotificationTriggeredOn(3011);
				}

				messageKey = "PFIZER_MESSAGE_KEY";
			
			}

			NotificationScheduler.showMessageNotification(intent
					.getIntExtra(messageKey, -1), "");
		}
	}
}
