package com.pelletix.testing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's steps for the device's events: time passing, alarms, push messages,
 * notifications and links. The README lists them.
 */
public final class HostEvents {

    /** How far the app's clocks are ahead of the real ones, in seconds: what libfaketime's file says (a restarted device's too). */
    private static long ahead = offset();

    private HostEvents() {
    }

    /** Plays the step if it is one of the host's events, printing what it shows to out; false if it is not one. */
    static boolean perform(AppDriver driver, String name, String arg, PrintStream out) {
        switch (name) {
            case "minutes":
                Duration minutes = Duration.ofMinutes(Long.parseLong(arg));
                moveClock(minutes);
                driver.waitFor(minutes.toMillis());
                return true;
            case "days":
                Duration days = Duration.ofDays(Long.parseLong(arg));
                moveClock(days);
                ShadowSystemClock.advanceBy(days);
                driver.settle();
                return true;
            case "alarms":
                alarms(driver, out);
                return true;
            case "push":
                UAirship.shared().getPushManager().deliverPush(push(arg));
                driver.settle();
                return true;
            case "notifications":
                if (notifications().isEmpty()) {
                    out.println("  [no notifications]");
                }
                for (StatusBarNotification shown : notifications()) {
                    out.println("  [notification " + shown.getId() + "] " + describe(shown.getNotification()));
                }
                return true;
            case "notification":
                tapNotification(driver, arg);
                return true;
            case "link":
                RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                driver.settle();
                return true;
            default:
                return false;
        }
    }

    /** A push's bundle as the push service hands it on: the alert (TEXT), and the actions (|KEY=VALUE...) as JSON. */
    private static Bundle push(String arg) {
        String[] parts = arg.split("\\|");
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, parts[0]);
        try {
            JSONObject actions = new JSONObject();
            for (int i = 1; i < parts.length; i++) {
                actions.put(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
            }
            if (parts.length > 1) {
                push.putString(PushMessage.EXTRA_ACTIONS, actions.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return push;
    }

    /**
     * Moves the app's wall clock (System.currentTimeMillis, Date, Calendar) and its monotonic clock
     * (System.nanoTime) on by the time, through libfaketime's file, and waits until the app sees it
     * (the library reads the file about once a second, later on a busy machine).
     */
    public static void moveClock(Duration by) {
        String file = System.getenv("FAKETIME_TIMESTAMP_FILE");
        long until = System.currentTimeMillis() + by.toMillis();
        try {
            if (file != null) {
                Files.write(Paths.get(file), ("+" + (ahead + by.getSeconds())).getBytes());
            }
            for (long end = System.nanoTime() + 10_000_000_000L; file != null && System.currentTimeMillis() < until && System.nanoTime() < end; ) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (System.currentTimeMillis() < until) {
            throw new AssertionError("the app's clock does not move: the test JVM runs without libfaketime (see the README)");
        }
        ahead += by.getSeconds();
    }

    private static long offset() {
        String file = System.getenv("FAKETIME_TIMESTAMP_FILE");
        try {
            return file == null ? 0 : Long.parseLong(new String(Files.readAllBytes(Paths.get(file))).trim().replace("+", ""));
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lists the alarms the app has set, soonest first, and fires those that are due as Android
     * does after a sleep: each once, a repeating one then coming back at its first time after now.
     */
    private static void alarms(AppDriver driver, PrintStream out) {
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(manager);
        List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        set.sort(Comparator.comparingLong(HostEvents::wallTime));
        if (set.isEmpty()) {
            out.println("  [no alarms]");
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            boolean isDue = wallTime(alarm) <= System.currentTimeMillis();
            out.println("  [alarm] " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(wallTime(alarm)))
                    + (alarm.interval <= 0 ? "" : " every " + Duration.ofMillis(alarm.interval).toString().substring(2).toLowerCase())
                    + " " + describe(alarm.operation) + (isDue ? " (due: fired)" : ""));
            if (isDue) {
                due.add(alarm);
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
            if (!alarms.getScheduledAlarms().contains(alarm)) {
                continue;
            }
            alarms.fireAlarm(alarm);
            for (ShadowAlarmManager.ScheduledAlarm again : alarms.getScheduledAlarms()) {
                if (again.operation == alarm.operation && again.interval > 0 && wallTime(again) <= System.currentTimeMillis()) {
                    long missed = (System.currentTimeMillis() - wallTime(again)) / again.interval + 1;
                    manager.cancel(again.operation);
                    manager.setRepeating(again.type, again.triggerAtTime + missed * again.interval, again.interval, again.operation);
                }
            }
            driver.settle();
        }
    }

    /** When the alarm goes off, on the wall clock (an ELAPSED alarm's time counts from the device's start). */
    private static long wallTime(ShadowAlarmManager.ScheduledAlarm alarm) {
        boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
        return elapsed ? System.currentTimeMillis() + alarm.triggerAtTime - SystemClock.elapsedRealtime() : alarm.triggerAtTime;
    }

    /** What a pending intent sends: its kind, the receiving class or the action, its request code and extras. */
    private static String describe(PendingIntent operation) {
        ShadowPendingIntent pending = shadowOf(operation);
        Intent intent = pending.getSavedIntent();
        StringBuilder out = new StringBuilder(pending.isBroadcast() ? "broadcast " : pending.isActivity() ? "activity " : "service ");
        out.append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
        if (pending.getRequestCode() != 0) {
            out.append(" #").append(pending.getRequestCode());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : new ArrayList<>(extras.keySet())) {
            out.append(' ').append(key).append('=').append(extras.get(key));
        }
        return out.toString();
    }

    /** The notifications a person sees: those posted, but for those in a channel turned off (a foreground service's). */
    private static List<StatusBarNotification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<StatusBarNotification> shown = new ArrayList<>();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            NotificationChannel channel = manager.getNotificationChannel(String.valueOf(posted.getNotification().getChannelId()));
            if (channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                shown.add(posted);
            }
        }
        return shown;
    }

    /** A notification as the shade shows it: title, text and action buttons. */
    private static String describe(Notification notification) {
        Bundle extras = notification.extras;
        StringBuilder out = new StringBuilder().append(extras.getCharSequence(Notification.EXTRA_TITLE))
                .append(": ").append(extras.getCharSequence(Notification.EXTRA_TEXT));
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            out.append(" [").append(action.title).append(']');
        }
        return out.toString();
    }

    /**
     * Taps a notification (by its id, or a quoted part of its title or text), or one of its action
     * buttons (ID:Action), as Android does: its pending intent is sent, and a tap on an auto-cancel
     * notification removes it.
     */
    private static void tapNotification(AppDriver driver, String arg) {
        String key = arg.startsWith("\"") ? arg.substring(0, arg.indexOf('"', 1) + 1) : arg.split(":", 2)[0];
        String button = arg.length() > key.length() ? arg.substring(key.length() + 1) : null;
        for (StatusBarNotification shown : notifications()) {
            Notification notification = shown.getNotification();
            if (key.startsWith("\"") ? !describe(notification).contains(key.replace("\"", "")) : !key.equals(String.valueOf(shown.getId()))) {
                continue;
            }
            PendingIntent intent = button == null ? notification.contentIntent : null;
            for (Notification.Action action : button == null || notification.actions == null ? new Notification.Action[0] : notification.actions) {
                intent = button.equalsIgnoreCase(String.valueOf(action.title)) ? action.actionIntent : intent;
            }
            if (intent == null) {
                throw new AssertionError("nothing to tap: " + arg);
            }
            if (button == null && (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancel(shown.getTag(), shown.getId());
            }
            driver.send(intent);
            return;
        }
        throw new AssertionError("no notification " + key);
    }
}
