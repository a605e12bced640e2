// Stand-in for the Urban Airship SDK (push service, not rebuilt): the broadcast receiver base the
// app extends (obfuscated name c_2), with its nested notification info b_2 and action button info
// a_2. It hands a channel update (com.urbanairship.push.CHANNEL_UPDATED) on to a(Context, String)
// when the channel was made, or a(Context) when making it failed, and a push delivered by
// PushManager.deliverPush (com.urbanairship.push.RECEIVED) on to a(Context, PushMessage, boolean)
// and, when it was posted, a(Context, b_2). The callbacks b(Context, b_2), a(Context, b_2, a_2) and
// c(Context, b_2) are there for the app to override.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public abstract class c_2 extends BroadcastReceiver {

    /** Notification info: the id of the notification the push was posted as. */
    public static class b_2 {
        private final int notificationId;

        public b_2(int notificationId) {
            this.notificationId = notificationId;
        }

        /** getNotificationId */
        public int a() {
            return notificationId;
        }
    }

    /** Action button info: the id of the button that was tapped (no tap reaches the receiver here). */
    public static class a_2 {
        /** getButtonId */
        public String a() {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            PushMessage message = new PushMessage(intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE));
            int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
            a(context, message, notificationId != -1);
            if (notificationId != -1) {
                a(context, new b_2(notificationId));
            }
            return;
        }
        if (intent == null || !PushManager.ACTION_CHANNEL_UPDATED.equals(intent.getAction())) {
            return;
        }
        String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
        if (channelId == null) {
            a(context);
        } else if (intent.getBooleanExtra(PushManager.EXTRA_CHANNEL_CREATE_REQUEST, false)) {
            a(context, channelId);
        }
    }

    /** onChannelCreated */
    protected void a(Context context, String channelId) {
    }

    /** onChannelRegistrationFailed */
    protected void a(Context context) {
    }

    /** onPushReceived */
    protected void a(Context context, PushMessage message, boolean notificationPosted) {
    }

    /** onNotificationPosted */
    protected void a(Context context, b_2 notificationInfo) {
    }

    /** onNotificationOpened */
    protected boolean b(Context context, b_2 notificationInfo) {
        return false;
    }

    /** onNotificationOpened from an action button */
    protected boolean a(Context context, b_2 notificationInfo, a_2 actionButtonInfo) {
        return false;
    }

    /** onNotificationDismissed */
    protected void c(Context context, b_2 notificationInfo) {
    }
}
