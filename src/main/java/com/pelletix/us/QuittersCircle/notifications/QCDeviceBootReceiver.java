/*
 * Queues a SET_REMINDERS_ACTION job so the stored reminders are rebuilt. It then sets the
 * logged-in flag by whether Jump.o() returns non-null, and starts the token refresh service only
 * in that case.
 */
package com.pelletix.us.QuittersCircle.notifications;

import android.content.Context;
import android.content.Intent;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.network.TokenRefreshService;
import com.pelletix.us.pfizerdefaultmodule.common.BaseReceiver;

public class QCDeviceBootReceiver extends BaseReceiver {
	@Override
	public void handleReceive(Context context, Intent intent) {

		Intent i = new Intent(context, ReminderBuilderIntentService.class);
		i.setAction("SET_REMINDERS_ACTION");

		// The rebuild is queued whatever the sign-in state, before the flag is set.
		ReminderBuilderIntentService.startBuild(context, i);

		// If a signed-in user exists, loggedIn is set to true
		if (Jump.o() != null) {
			QCApplication.getInstance().setLoggedIn(true);
			TokenRefreshService.startRefreshService(context, false);
		} else {
			QCApplication.getInstance().setLoggedIn(false);
		}

	}
}
