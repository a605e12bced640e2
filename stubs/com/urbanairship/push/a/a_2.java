// Stand-in for the Urban Airship SDK (push service, not rebuilt): the notification extender
// (obfuscated name a_2) that adds the action buttons of the push's interactive notification type.
// The stand-in has no interactive notification types registered, so it adds no buttons.
package com.urbanairship.push.a;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;

public class a_2 implements NotificationCompat.Extender {

    public a_2(Context context, PushMessage message, int notificationId) {
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        return builder;
    }
}
