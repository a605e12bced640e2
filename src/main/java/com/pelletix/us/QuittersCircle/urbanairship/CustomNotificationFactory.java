/*
 * Builds the notification shown for an incoming push, as a subclass of the push library's
 * notification factory. The message text fills the ticker, the body and the expanded big-text
 * style, and the app name is the title. A JSON extra can hold a URL under "^u", which adds a Go
 * action and becomes the tap target. Without a URL, a "^d" deep link picks the inner-circle screen
 * or the dashboard. Last, a deep link in the message's actions JSON can replace the tap target
 * with the take-over screen.
 */
package com.pelletix.us.QuittersCircle.urbanairship;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.notifications.NotificationIntents;
import com.pelletix.us.QuittersCircle.notifications.NotificationScheduler;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.a.a_2;
import com.urbanairship.push.a.f;
import com.urbanairship.util.k;

import org.json.JSONObject;

public class CustomNotificationFactory extends f {
    private static final String TAG = "com.pelletix.us.QuittersCircle.urbanairship.a";



    public CustomNotificationFactory(Context context) {
        super(context);
    }

    /**
     * Any parse failure or missing key gives null, so callers treat null and empty alike as no
     * URL.
     */
    private String parseUrl(String message) {
        try {
            JSONObject json = new JSONObject(message);
            return json.getString("^u");
        } catch (Exception e) {
            return null;
        }
    }

    private String parseDeepLink(String message) {
        try {
            JSONObject json = new JSONObject(message);
            return json.getString("^d");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The result may be null when the message has no actions, and parseDeepLink then returns null,
     * since the JSON parse fails and is caught.
     */
    private String getActions(PushMessage message) {
        // retrieve json of all actions from push message
        return message.k().getString("com.urbanairship.actions");
    }

    @Override
    public int a(PushMessage message) {
        return k.a();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Notification a(PushMessage message, int notificationId) {
        NotificationCompat.Builder builder;
        // From Android O on, a notification needs a channel, so the "default" channel id is given
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(h(), "default");
        } else {
            builder = new NotificationCompat.Builder(h());
        }

        // setDefaults(-1) turns on all the default sound, vibration and light settings.
        builder.setTicker(message.h())
                .setContentTitle((CharSequence) QCApplication.getInstance().getString(R.string.app_name))
                .setContentText((CharSequence) message.h())
                .setDefaults(-1)
                .setAutoCancel(true)
                .extend(NotificationScheduler.buildBigPictureStyle())
                .setGroup(NotificationScheduler.getGroupKey())
                .setGroupSummary(true)
                .setSmallIcon(R.drawable.q_white)
                .setLargeIcon(BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.app_launcher));


        // "Go" button
        if (message.m() != null) {
            String url = parseUrl(message.m());
            if (!AppUtils.isNullOrEmpty(url)) {
                builder.addAction(0, QCApplication.getInstance().getString(R.string.go),
                        NotificationIntents.viewUrlIntent(url));
            }
        }

        // content intent: url, deep link or dashboard
        if (message.m() != null) {
            String url = parseUrl(message.m());

            // The tap target is chosen in this order: the URL, then a "^d" value of
            // "InnerCircleScreen", else the dashboard; if building the URL intent throws, the
            // dashboard is used too.
            if (!AppUtils.isNullOrEmpty(url)) {
                try {
                    builder.setContentIntent(NotificationIntents.viewUrlIntent(url));
                } catch (Exception e) {
                    builder.setContentIntent(NotificationIntents.dashboardIntent());
                }
            } else {
                String deepLink = parseDeepLink(message.m());
                if (deepLink != null) {
                    if (deepLink.equals("InnerCircleScreen")) {
                        builder.setContentIntent(NotificationIntents.innerCircleIntent());
                    } else {
                        builder.setContentIntent(NotificationIntents.dashboardIntent());
                    }
                } else {
                    builder.setContentIntent(NotificationIntents.dashboardIntent());
                }
            }
        } else {
            builder.setContentIntent(NotificationIntents.dashboardIntent());
        }


        // This runs after the tap target is set, so a "TakeOverScreen" link in the actions
        // overrides the choice above; any other value leaves it unchanged.
        String deepLink = parseDeepLink(getActions(message));
        if (deepLink != null) {
            if (deepLink.equals("TakeOverScreen")) {
                builder.setContentIntent(NotificationIntents.takeOverIntent());
            }
        }
            // The full message text is shown when the notification is expanded.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.h()));
            builder.extend(new a_2(h(), message, notificationId));


        return builder.build();
    }
}
