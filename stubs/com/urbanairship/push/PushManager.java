// Stand-in for the Urban Airship SDK (push service, not rebuilt): the push manager with this
// device's channel id (made once and kept in SharedPreferences), the user-notifications switch,
// the tags and the notification factory. Creating the channel is reported to the app's receiver
// with the action com.urbanairship.push.CHANNEL_UPDATED. A push arrives only through deliverPush,
// the stand-in's side of the push service.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_CHANNEL_CREATE_REQUEST = "com.urbanairship.push.EXTRA_CHANNEL_CREATE_REQUEST";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private final Context context;
    private com.urbanairship.push.a.f notificationFactory;

    public PushManager(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    /** Makes the channel on first take-off and tells the app's receiver. */
    public void init() {
        if (prefs().getString("channelId", null) != null) {
            return;
        }
        String channelId = UUID.randomUUID().toString();
        prefs().edit().putString("channelId", channelId).apply();
        Intent intent = new Intent(ACTION_CHANNEL_UPDATED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_CHANNEL_CREATE_REQUEST, true);
        context.sendBroadcast(intent);
    }

    /** getChannelId */
    public String w() {
        return prefs().getString("channelId", null);
    }

    /** setUserNotificationsEnabled */
    public void c(boolean enabled) {
        prefs().edit().putBoolean("userNotificationsEnabled", enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return prefs().getBoolean("userNotificationsEnabled", false);
    }

    /** setTags */
    public void a(Set<String> tags) {
        prefs().edit().putStringSet("tags", new HashSet<>(tags)).putBoolean("registrationPending", true).apply();
    }

    public Set<String> getTags() {
        return new HashSet<>(prefs().getStringSet("tags", new HashSet<String>()));
    }

    /** updateRegistration: the tags and switch now set are the channel's registration. */
    public void k() {
        prefs().edit().putBoolean("registrationPending", false).apply();
    }

    public void setNotificationFactory(com.urbanairship.push.a.f factory) {
        notificationFactory = factory;
    }

    /**
     * A push arriving from the push service, as the SDK handles it: with user notifications on,
     * the app's notification factory builds the notification, which is posted under the id the
     * factory gives; then the app's receiver is told (com.urbanairship.push.RECEIVED).
     */
    public void deliverPush(Bundle pushBundle) {
        PushMessage message = new PushMessage(pushBundle);
        int notificationId = -1;
        if (getUserNotificationsEnabled() && notificationFactory != null) {
            int id = notificationFactory.a(message);
            Notification notification = notificationFactory.a(message, id);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null && manager != null) {
                manager.notify(id, notification);
                notificationId = id;
            }
        }
        context.sendBroadcast(new Intent(ACTION_PUSH_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PUSH_MESSAGE, pushBundle)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId));
    }
}
