/*
 * Takes the push library's receiver callbacks. Most of them do nothing or return false, and an
 * opened action button is only logged. When a channel id arrives, it is kept in a static field on
 * the application, and a local broadcast tells listeners in the app that it changed.
 */
package com.pelletix.us.QuittersCircle.urbanairship;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.urbanairship.c_2;
import com.urbanairship.push.PushMessage;

public class IntentReceiver extends c_2 {
    private final boolean enabled = false;

    @Override
    protected void a(Context context, PushMessage message, boolean isPush) {
    }


    @Override
    protected void a(Context context, b_2 info) {
    }


    @Override
    protected boolean a(Context context, b_2 info, a_2 buttonInfo) {
        Log.i("IntentReceiver",
                "Notification action button opened. Button ID: " + buttonInfo.a() + ". NotificationId: "
                        + info.a());

        return false;
    }

    @Override
    protected boolean b(Context context, b_2 info) {
        return false;
    }

    @Override
    protected void c(Context context, b_2 info) {
    }

    @Override
    protected void a(Context context) {
    }

    @Override
    protected void a(Context context, String channelId) {
        // The id is stored before the broadcast, so listeners that read the field on receipt see
        // the new value.
        QCApplication.channelId = channelId;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.urbanairship.push.sample.ACTION_UPDATE_CHANNEL"));
    }
}
