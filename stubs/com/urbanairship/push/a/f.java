// Stand-in for the Urban Airship SDK (push service, not rebuilt): the notification factory
// (obfuscated name f) the app extends: a(PushMessage, int) = createNotification,
// a(PushMessage) = getNextId, h() = getContext().
package com.urbanairship.push.a;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public abstract class f {

    private final Context context;

    public f(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context h() {
        return context;
    }

    public abstract Notification a(PushMessage message, int notificationId);

    public abstract int a(PushMessage message);
}
