/*
 * Checks how the app's notifications behave under Robolectric: reminders armed as alarms by
 * NotificationScheduler, messages sent straight to NotificationReceiver, the boot broadcast, and
 * pushes delivered through UAirship's push manager. Alarms are fired and matched through
 * Robolectric's shadow AlarmManager, using the message-key extra held in each alarm's
 * PendingIntent (alarmFor). Posted notifications are looked up by message id in the shadow
 * NotificationManager. Their content or action intents are sent, and the resulting activity starts
 * are read from the application's record of started intents.
 */
package com.pelletix.us.QuittersCircle.home;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.NotificationActivity;
import com.pelletix.us.QuittersCircle.activities.UserProfileQuitterSettingsActivity;
import com.pelletix.us.QuittersCircle.activities.TakeOverActivity;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.notifications.NotificationReceiver;
import com.pelletix.us.QuittersCircle.notifications.NotificationScheduler;
import com.pelletix.us.QuittersCircle.urbanairship.ParseDeepLinkActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders armed as alarms post their notification when they fire (only for a user who
 * opted in), a notification's DISMISS button removes it, a reboot re-arms the stored reminders,
 * and a push or deep link that names a screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both system services are the shadowed ones that shadowOf inspects in the tests below.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void reminderPostsItsNotificationWhenItsAlarmFiresOnlyForAnOptedInUser() {
        HomeUser.signInQuitter();
        // Stores reminder 307 and arms its alarm. alarmFor finds the alarm by the message-key
        // extra 307.
        NotificationScheduler.storeAndSchedule(new ReminderRecord(307));
        BackgroundWork.settle(1000);

        // fireAlarm delivers the alarm's PendingIntent as if its time had come.
        shadowOf(alarms).fireAlarm(alarmFor(307));
        BackgroundWork.settle(1000);
        // The notification is posted under the message id, 307.
        Notification posted = shadowOf(notifications).getNotification(307);
        assertNotNull(posted);
        assertEquals("default", posted.getChannelId());
        // Clearing here makes the later null check depend only on the opted-out round.
        notifications.cancelAll();

        // With opt-in off, the same reminder is armed and fired again, and nothing may be posted.
        new SharedPreferencesStore(app).setOptInPreference(false);
        NotificationScheduler.storeAndSchedule(new ReminderRecord(307));
        BackgroundWork.settle(1000);
        shadowOf(alarms).fireAlarm(alarmFor(307));
        BackgroundWork.settle(1000);
        assertNull(shadowOf(notifications).getNotification(307));
        // Opt-in is set back to true at the end.
        new SharedPreferencesStore(app).setOptInPreference(true);
    }

    @Test
    public void dismissButtonOfTheStopMessagesNotificationRemovesIt() throws Exception {
        HomeUser.signInQuitter();
        // No screen of the app is shown.
        QCApplication.getInstance().setLoggedIn(false);
        // An explicit component delivers message 49 to NotificationReceiver alone, as an alarm
        // would.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, NotificationReceiver.class))
                .putExtra("PFIZER_MESSAGE_KEY", 49));
        BackgroundWork.settle(1000);
        Notification posted = shadowOf(notifications).getNotification(49);
        assertNotNull(posted);
        // Two actions, the first of which is sent next.
        assertEquals(2, posted.actions.length);

        // Sending the action's PendingIntent runs its handler, which must cancel notification 49
        // within two seconds.
        posted.actions[0].actionIntent.send();
        BackgroundWork.settle(2000);
        assertNull(shadowOf(notifications).getNotification(49));
    }

    @Test
    public void stopMessagesPromptWhileTheAppIsShownAsksInAppAndNoOpensTheSettings() {
        HomeUser.signInQuitter();
        // With NotificationActivity on screen, the same message 49 must become an in-app prompt
        // and not a notification.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        BackgroundWork.settle(1000);
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, NotificationReceiver.class))
                .putExtra("PFIZER_MESSAGE_KEY", 49));
        BackgroundWork.settle(1000);
        assertNull(shadowOf(notifications).getNotification(49));
        // The prompt is the latest dialog shown, cast to AlertDialog for its buttons.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Clears earlier starts, so the next recorded intent comes from the button.
        shadowOf(app).clearNextStartedActivities();

        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        BackgroundWork.settle(2000);
        assertEquals(UserProfileQuitterSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After the answer, 49 must not remain in the preferences' pending notifications.
        assertFalse(new SharedPreferencesStore(app).getPendingNotifications().contains(49));
        screen.pause().stop().destroy();
    }

    @Test
    public void innerCircleNotificationOpensTheInnerCircleAfterAQuitPlanOneIsPosted() throws Exception {
        HomeUser.signInQuitter();
        // Both messages are sent in one pass. Waiting for 3041, the second one, makes sure both
        // have been handled.
        for (int messageId : new int[] {46, 3041}) {
            app.sendBroadcast(new Intent().setComponent(new ComponentName(app, NotificationReceiver.class))
                    .putExtra("PFIZER_MESSAGE_KEY", messageId));
        }
        BackgroundWork.waitFor(() -> shadowOf(notifications).getNotification(3041) != null);
        shadowOf(app).clearNextStartedActivities();
        // Notification 46 still opens the dashboard with LAUNCH_INNER_CIRCLE even though another
        // notification was posted after it.
        shadowOf(notifications).getNotification(46).contentIntent.send();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("LAUNCH_INNER_CIRCLE", false));
    }

    @Test
    public void bootRearmsTheStoredReminders() throws Exception {
        HomeUser.signInQuitter();
        // Two reminders stored at once. The wait lasts until both alarms are armed.
        NotificationScheduler.storeAndSchedule(new ReminderRecord(307), new ReminderRecord(3014));
        BackgroundWork.waitFor(() -> alarmFor(307) != null && alarmFor(3014) != null);

        // A reboot clears every alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm is cancelled by its PendingIntent, which leaves the scheduled list empty.
            alarms.cancel(alarm.operation);
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The boot action is broadcast without a component, and the app's receivers must re-arm
        // both stored reminders from storage.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        BackgroundWork.waitFor(() -> alarmFor(307) != null && alarmFor(3014) != null);
    }

    @Test
    public void pushAndDeepLinkThatNameAScreenOpenIt() throws Exception {
        HomeUser.signInQuitter();
        BackgroundWork.settle(1000);

        Intent opened = openPush(new JSONObject().put("^d", "InnerCircleScreen"));
        // The push naming the inner-circle screen opens the dashboard set to that tab.
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("LAUNCH_INNER_CIRCLE", false));

        opened = openPush(new JSONObject().put("^d", "TakeOverScreen"));
        assertEquals(TakeOverActivity.class.getName(), opened.getComponent().getClassName());
        // The take-over screen opened from a push is marked isFromPush.
        assertTrue(opened.getBooleanExtra("isFromPush", false));

        // A deep link opens its screen over the dashboard.
        shadowOf(app).clearNextStartedActivities();
        // The link names TakeOverScreen and carries source=mail in its query.
        Robolectric.buildActivity(ParseDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("quitterscircle://deeplink/TakeOverScreen?source=mail"))).setup();
        List<String> started = new ArrayList<>();
        Intent top = null;
        // Drains every start the link caused, noting each class and keeping the take-over intent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(TakeOverActivity.class.getName())) {
                top = next;
            }
        }
        // The back stack: the dashboard under the screen the link names.
        assertEquals(2, started.size());
        assertTrue(started.contains(DashboardActivity.class.getName()));
        assertNotNull(top);
        // The link's query parameter source arrives as the string extra "source".
        assertEquals("mail", top.getStringExtra("source"));
    }

    /** Delivers a push with these actions and taps its notification; the activity it opens. */
    private Intent openPush(JSONObject actions) throws Exception {
        // Clearing notifications and recorded starts makes the counts and the intent below belong
        // to this push alone.
        notifications.cancelAll();
        shadowOf(app).clearNextStartedActivities();
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "News from your circle");
        push.putString(PushMessage.EXTRA_ACTIONS, actions.toString());
        UAirship.shared().getPushManager().deliverPush(push);
        BackgroundWork.settle(1000);
        // Exactly one notification, so it must be the push just delivered.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The alert text of the push becomes the notification's text.
        assertEquals("News from your circle", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        posted.contentIntent.send();
        // The first start after the tap, or null if the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(int messageId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            // getSavedIntent reads the Intent wrapped in the PendingIntent. A missing extra gives
            // −1, which matches no message id used here.
            if (operation != null && shadowOf(operation).getSavedIntent().getIntExtra("PFIZER_MESSAGE_KEY", -1) == messageId) {
                return alarm;
            }
        }
        // null when no armed alarm carries that message id, which the waitFor conditions test for.
        return null;
    }
}
