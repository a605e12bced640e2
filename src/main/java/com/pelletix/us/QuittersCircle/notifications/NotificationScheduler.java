/*
 * Works out when each numbered message should fire, registers AlarmManager broadcasts to
 * NotificationReceiver for those times, and turns a message id into a status-bar notification or
 * an in-app yes/no dialog. Scheduling goes from storeAndSchedule, which saves a ReminderRecord in
 * ReminderTable on a background AsyncTask, to scheduleAlarms, which asks getTriggerTime for an
 * epoch time and sets either a one-shot window alarm or a daily repeating alarm, each keyed by the
 * message id. Posting goes from showMessageNotification, which picks an intent, text and title per
 * id, to postNotification or postNotificationAt, which build and post on the "default" channel.
 * Cancelling works the other way: it rebuilds the same PendingIntent to cancel the alarm, deletes
 * the ReminderTable row and drops the id from the pending list kept in SharedPreferencesStore.
 */
package com.pelletix.us.QuittersCircle.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.FragmentManager;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ReminderTime;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.ReminderTable;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.AlertDialogFragment;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A holder of static methods only; every method reaches the application through
 * QCApplication.getInstance(), so that instance must exist before any of them, or the static icon
 * below, is used.
 */
public class NotificationScheduler {
    /**
     * Used only as the fragment tag for the alert dialogs shown by showDialog.
     */
    private static final String LOG_TAG = "com.pelletix.us.QuittersCircle.notifications.a";
    /**
     * Decoded once, when the class loads, and shared by every notification built here as its large
     * icon.
     */
    private static final Bitmap largeIcon = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.app_launcher);

    /**
     * Returns the epoch-millisecond time at which a message id should fire. Most cases leave
     * triggerTime at 0 when a required stored date is missing (-1) or a condition fails, and the
     * end of the method turns that 0 into Long.MAX_VALUE, which scheduleAlarms treats as "do not
     * schedule". Cases 3051, 3052, 2, 5, 8, 307, 577 and 1001 return straight away, so they never
     * get that sentinel. Ids with no case also fall through to Long.MAX_VALUE.
     */
    private static long getTriggerTime(int messageId) {
        SharedPreferencesStore store = new SharedPreferencesStore(QCApplication.getInstance());
        MilestoneEvent dAppointment = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);

        // -1 stands for "no doctor's appointment milestone"; cases 3042 and 3043 check for it
        // before using the due date.
        long dateTa = (dAppointment != null) ? dAppointment.getDueDate() : -1;

        // Do it for each message.
        long triggerTime = 0;
        switch (messageId) {
            case 3011:
                // Always five days after now, with no stored precondition.
                triggerTime = DateUtils.getNowMillis() + (AlarmManager.INTERVAL_DAY * 5);
                break;
            case 3012:
                // getTimeFromNow(5 days) is now plus five days, so this fires only when the stored
                // last-opened time is earlier than that; otherwise triggerTime stays 0 and the
                // method returns Long.MAX_VALUE.
                if (store.getAppLastOpenedTime() < getTimeFromNow(AlarmManager.INTERVAL_DAY * 5)) {
                    triggerTime = AppUtils.getClock().getNowMillis() + (AlarmManager.INTERVAL_DAY * 5);
                }
                break;
            case 3013:
                // Same test as 3012 but with a ten-day offset, both for the comparison and for the
                // trigger.
                if (store.getAppLastOpenedTime() < getTimeFromNow(AlarmManager.INTERVAL_DAY * 10)) {
                    triggerTime = AppUtils.getClock().getNowMillis() + (AlarmManager.INTERVAL_DAY * 10);
                }
                break;
            case 3014:
                triggerTime = AppUtils.getClock().getNowMillis() + (AlarmManager.INTERVAL_DAY * 30);
                break;
            case 3031:
                // Scheduled fifteen days from now only while the quit fund is not set up.
                if (!SharedPreferencesStore.isQuitFundSetup()) {
                    triggerTime = AppUtils.getClock().getNowMillis() + (AlarmManager.INTERVAL_DAY * 15);
                }
                break;
            case 3032:
                // Needs both a stored quit goal start date and no quit fund; the time is counted
                // from that start date, not from now, so it can already be in the past.
                if (SharedPreferencesStore.getQuitGoalStartDate() != -1 && !SharedPreferencesStore.isQuitFundSetup()) {
                    triggerTime = SharedPreferencesStore.getQuitGoalStartDate() + (AlarmManager.INTERVAL_DAY * 20);
                }
                break;
            case 3041:
                if (SharedPreferencesStore.getQuitGoalStartDate() != -1) {
                    // Six days after the quit goal start date, or the sentinel when none is
                    // stored.
                    triggerTime = SharedPreferencesStore.getQuitGoalStartDate() + (AlarmManager.INTERVAL_DAY * 6);
                }
                break;
            case 3042:
                // The calendar from getNowCalendar is overwritten with the appointment time and
                // only its time fields are reset, giving 07:00 on the appointment day. For
                // example, an appointment at 14:30 yields 07:00 of that same day, which may
                // already be past.
                if (dateTa != -1) {
                    Calendar newDate = DateUtils.getNowCalendar();
                    newDate.setTimeInMillis(dateTa);
                    newDate.set(Calendar.HOUR_OF_DAY, 7);
                    newDate.set(Calendar.MINUTE, 0);
                    newDate.set(Calendar.SECOND, 0);
                    newDate.set(Calendar.MILLISECOND, 0);
                    triggerTime = newDate.getTimeInMillis();
                }
                break;
            case 3043:
                // Same as 3042 but at 19:00 on the appointment day.
                if (dateTa != -1) {
                    Calendar newDate = DateUtils.getNowCalendar();
                    newDate.setTimeInMillis(dateTa);
                    newDate.set(Calendar.HOUR_OF_DAY, 19);
                    newDate.set(Calendar.MINUTE, 0);
                    newDate.set(Calendar.SECOND, 0);
                    newDate.set(Calendar.MILLISECOND, 0);
                    triggerTime = newDate.getTimeInMillis();
                }
                break;
            case 3051:
                // Today's stored start-of-day time, moved to tomorrow once it has passed. For a
                // start time of 08:00 and now 09:00, today's 08:00 is not after now, so the result
                // is 08:00 plus INTERVAL_DAY, which is 08:00 tomorrow. scheduleAlarms relies on
                // this to repeat daily from a future time.
                long startMillis = getTimeOfDay(store.getStartAt());
                if (startMillis > DateUtils.getNowMillis()) {
                    return startMillis;
                } else {
                    return startMillis <= DateUtils.getNowMillis() ? startMillis + AlarmManager.INTERVAL_DAY : startMillis;
                }
            case 3052:
                // Same roll-forward rule as 3051, applied to the stored end-of-day time.
                long endMillis = getTimeOfDay(store.getEndAt());
                if (endMillis > DateUtils.getNowMillis()) {
                    return endMillis;
                } else {
                    return endMillis <= DateUtils.getNowMillis() ? endMillis + AlarmManager.INTERVAL_DAY : endMillis;
                }
            case 3061:
                if (SharedPreferencesStore.getLetsDoItDate() != -1) {
                    Calendar newDate1 = DateUtils.getNowCalendar();
                    // One day is subtracted before the clock fields are reset, so the result is
                    // 07:00 on the day before the lets-do-it date; a date of day D at 18:00 gives
                    // D-1 at 07:00.
                    newDate1.setTimeInMillis(SharedPreferencesStore.getLetsDoItDate() - AlarmManager.INTERVAL_DAY);
                    newDate1.set(Calendar.HOUR_OF_DAY, 7);
                    newDate1.set(Calendar.MINUTE, 0);
                    newDate1.set(Calendar.SECOND, 0);
                    newDate1.set(Calendar.MILLISECOND, 0);
                    triggerTime = newDate1.getTimeInMillis();
                }
                break;
            case 3062:
                if (SharedPreferencesStore.getLetsDoItDate() != -1) {
                    Calendar newDate1 = DateUtils.getNowCalendar();
                    // 07:00 on the lets-do-it date itself.
                    newDate1.setTimeInMillis(SharedPreferencesStore.getLetsDoItDate());
                    newDate1.set(Calendar.HOUR_OF_DAY, 7);
                    newDate1.set(Calendar.MINUTE, 0);
                    newDate1.set(Calendar.SECOND, 0);
                    newDate1.set(Calendar.MILLISECOND, 0);
                    triggerTime = newDate1.getTimeInMillis();
                }
                break;
            case 3063:
                if (SharedPreferencesStore.getLetsDoItDate() != -1) {
                    // Ten days after the lets-do-it date, keeping that date's time of day.
                    triggerTime = SharedPreferencesStore.getLetsDoItDate() + (AlarmManager.INTERVAL_DAY * 10);
                }
                break;
            case 3081:
                if (SharedPreferencesStore.getQuitDate() != -1) {
                    Calendar newDate1 = DateUtils.getNowCalendar();
                    // One day is added before the hour is set, giving 08:00 on the day after the
                    // quit date.
                    newDate1.setTimeInMillis(SharedPreferencesStore.getQuitDate() + AlarmManager.INTERVAL_DAY);
                    newDate1.set(Calendar.HOUR_OF_DAY, 8);
                    newDate1.set(Calendar.MINUTE, 0);
                    newDate1.set(Calendar.SECOND, 0);
                    newDate1.set(Calendar.MILLISECOND, 0);
                    triggerTime = newDate1.getTimeInMillis();
                }
                break;
            case 3082:
                if (SharedPreferencesStore.getQuitDate() != -1) {
                    // Cases 3082 to 3085 are 14, 30, 60 and 90 days after the stored quit date;
                    // once that moment has passed, scheduleAlarms skips it.
                    triggerTime = SharedPreferencesStore.getQuitDate() + (AlarmManager.INTERVAL_DAY * 14);
                }
                break;
            case 3083:
                if (SharedPreferencesStore.getQuitDate() != -1) {
                    triggerTime = SharedPreferencesStore.getQuitDate() + (AlarmManager.INTERVAL_DAY * 30);
                }
                break;
            case 3084:
                if (SharedPreferencesStore.getQuitDate() != -1) {
                    triggerTime = SharedPreferencesStore.getQuitDate() + (AlarmManager.INTERVAL_DAY * 60);
                }
                break;
            case 3085:
                if (SharedPreferencesStore.getQuitDate() != -1) {
                    triggerTime = SharedPreferencesStore.getQuitDate() + (AlarmManager.INTERVAL_DAY * 90);
                }
                break;
            case 3301:
                // Counted from the clock's start millis, not from now.
                triggerTime = AppUtils.getClock().getStartMillis() + AlarmManager.INTERVAL_DAY;
                break;
            case 3302:
                triggerTime = AppUtils.getClock().getStartMillis() + (AlarmManager.INTERVAL_DAY * 7);
                break;
            case 3303:
                // A recorded upgrade time of 0 means none is known, so the fallback counts one day
                // from now instead; every check and read makes a new SharedPreferencesStore.
                if (new SharedPreferencesStore(QCApplication.getInstance()).getAppUpgradeTime() != 0) {
                    triggerTime = new SharedPreferencesStore(QCApplication.getInstance()).getAppUpgradeTime() + AlarmManager.INTERVAL_DAY;
                } else {
                    triggerTime = AppUtils.getClock().getNowMillis() + AlarmManager.INTERVAL_DAY;
                }

                break;
            case 3304:
                // Same rule as 3303 with a seven-day offset.
                if (new SharedPreferencesStore(QCApplication.getInstance()).getAppUpgradeTime() != 0) {
                    triggerTime = new SharedPreferencesStore(QCApplication.getInstance()).getAppUpgradeTime() + (AlarmManager.INTERVAL_DAY * 7);
                } else {
                    triggerTime = AppUtils.getClock().getNowMillis() + (AlarmManager.INTERVAL_DAY * 7);
                }

                break;
            case 3305:
                triggerTime = AppUtils.getClock().getStartMillis() + (AlarmManager.INTERVAL_DAY * 8);
                break;
            case 3306:
                // Two seconds from now, so the alarm fires almost at once.
                triggerTime = DateUtils.getNowMillis() + 2000;
                break;
            case 2:
                // Ids 2, 5 and 8 return directly; showMessageNotification also uses these values
                // as the displayed timestamp for those ids.
                return AppUtils.getClock().getStartMillis() + AlarmManager.INTERVAL_DAY;
            case 5:
            case 8:
                return AppUtils.getClock().getStartMillis() + (AlarmManager.INTERVAL_DAY * 2);
            case 302:
                if (SharedPreferencesStore.getQuitGoalStartDate() != -1) {
                    // Five days after the quit goal start date, or the sentinel when none is
                    // stored.
                    triggerTime = SharedPreferencesStore.getQuitGoalStartDate() + (AlarmManager.INTERVAL_DAY * 5);
                }
                break;
            case 307:
                // Eighty days from now, returned without the sentinel check.
                return DateUtils.getNowMillis() + (AlarmManager.INTERVAL_DAY * 80);
            case 577:
                // Today's end or start time without the roll-forward used by 3051/3052, so the
                // result can be earlier than now.
                return getTimeOfDay(store.getEndAt());
            case 1001:
                return getTimeOfDay(store.getStartAt());
        }
        // Turns the "nothing computed" value 0 into Long.MAX_VALUE so callers can reject it with
        // one comparison.
        if (triggerTime != 0) {
            return triggerTime;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * @param millis add millis to current timestamp
     * @return now + millis
     */
    private static long getTimeFromNow(long millis) {
        return AppUtils.getClock().getNowMillis() + millis;
    }

    /**
     * @param startAt user specific timeOfDay
     * @return timeOfDay on today's date
     */
    private static long getTimeOfDay(ReminderTime.TimeOfDay startAt) {
        // Sets today's date to the given hour, minute, second and millisecond. For 21:30:00.000 it
        // returns today at 21:30, which may be earlier than now; callers that need a future time
        // roll it forward themselves. startAt is dereferenced with no null check.
        Calendar calendar = DateUtils.getNowCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, startAt.hour);
        calendar.set(Calendar.MINUTE, startAt.minute);
        calendar.set(Calendar.SECOND, startAt.second);
        calendar.set(Calendar.MILLISECOND, startAt.millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * schedule morning reminder message to given time
     */

    static void scheduleMorningMessage() {
        // Cancelling first clears the old repeating alarm, any shown notification, the
        // ReminderTable row and the pending id before the new record is saved. Both cancelAlarms
        // and storeAndSchedule go through AsyncTask.execute, whose default executor is serial, so
        // the delete is queued ahead of the save.
        cancelMorningMessage();
        storeAndSchedule(new ReminderRecord(3051));
    }

    /**
     * Posts at once; `time` only sets the timestamp shown on the notification. The `title`
     * argument becomes the ticker, the body text and the big text, while `content` becomes the
     * notification title, so callers pass the message as `title` and the heading as `content`.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postNotificationAt(int messageId, PendingIntent intent, String title, int small,
                                           String content, long time, List<NotificationAction> actions) {
        NotificationCompat.Builder builder;
        // From Android O a channel id is needed; the "default" channel is created further down
        // before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(QCApplication.getInstance(), "default");
        } else {
            builder = new NotificationCompat.Builder(QCApplication.getInstance());
        }
        builder.setTicker(title)
                .setSmallIcon(small)
                .setLargeIcon(largeIcon)
                .setContentTitle((CharSequence) content)
                .setContentText((CharSequence) title)
                .setDefaults(-1)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .extend(buildBigPictureStyle())
                .setWhen(time);


        // Overrides the content intent set above: users who are not signed in always open the
        // welcome screen, whatever intent was passed.
        if (!SharedPreferencesStore.isUserSignedIn()) {
            builder.setContentIntent(NotificationIntents.welcomeIntent());
        } else {
            builder.setContentIntent(intent);
        }

        for (NotificationAction action : actions) {
            builder.addAction(action.iconResId, action.label, action.intent);
        }
        // Lets the full message text show when the notification is expanded instead of one
        // truncated line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        // Build and fire notification
        NotificationManager notificationManager =
                (NotificationManager) QCApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted and no error is raised.
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Runs on every post; creating a channel whose id already exists does not reset
                // settings the user has changed for it.
                NotificationChannel notificationChannel = new NotificationChannel("default", QCApplication.getInstance().getString(R.string.app_name), importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = builder.build();
            // The message id is the notification id, so a later post with the same id replaces
            // this one, and cancelNotifications or cancelScheduledAlarms can remove it by id.
            notificationManager.notify(messageId, notification);
        }
    }
   /**
    * Same as postNotificationAt except that the timestamp is always now and the parameters are not
    * swapped: alertMsg is the ticker, body and big text, and title is the heading.
    */
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postNotification(int messageId,PendingIntent intent, String alertMsg, int small, String title, List<NotificationAction> actions) {
       NotificationCompat.Builder builder;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           builder = new NotificationCompat.Builder(QCApplication.getInstance(), "default");
       } else {
           builder = new NotificationCompat.Builder(QCApplication.getInstance());
       }
       builder.setTicker(alertMsg)
                .setLargeIcon(largeIcon)
                .setSmallIcon(small)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) alertMsg)
                .setDefaults(-1)
                .setAutoCancel(true)
                .extend(buildBigPictureStyle())
                .setWhen(DateUtils.getNowMillis());

       // As in postNotificationAt, signed-out users are always sent to the welcome screen.
       if (!SharedPreferencesStore.isUserSignedIn()) {
           builder.setContentIntent(NotificationIntents.welcomeIntent());
        } else {
            builder.setContentIntent(intent);
        }

        for (NotificationAction action : actions) {
            builder.addAction(action.iconResId, action.label, action.intent);
        }
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alertMsg));

        // Build and fire notification
        NotificationManager notificationManager = (NotificationManager) QCApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager means nothing is shown.
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel("default", QCApplication.getInstance().getString(R.string.app_name), importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = builder.build();
            notificationManager.notify(messageId, notification);
        }
    }

    /**
     * @param messageId the ID of the message type to be posted to the Android notification center
     */
    static void showMessageNotification(int messageId, String data) {
        // Turns a message id into what the user sees. Most ids either post right away through
        // postNotificationAt and return, or set intent and qcTitle and break to the shared
        // postNotification call at the end. Ids 37 and 49 also record the id as pending and
        // broadcast NotificationReceived. Unknown ids do nothing.
        SharedPreferencesStore store = new SharedPreferencesStore(QCApplication.getInstance());
        //  post a message to Android notification bar only if user is registered for app notifications
        if (store.isOptInPreference()) {
            // The default heading; many cases below replace it with their own title string.
            String title = QCApplication.getInstance().getString(R.string.app_name);
            int smallIcon = R.drawable.q_white;

            PendingIntent intent;
            String qcTitle;
            switch (messageId) {
                case 2:
                    intent = NotificationIntents.dashboardIntent();
                    // The displayed timestamp comes from getTriggerTime for the same id, here the
                    // clock's start millis plus one day, even though the notification is shown
                    // now.
                    postNotificationAt(messageId,intent, QCApplication.getInstance().getString(R.string.message_tp002_1), smallIcon, title,
                            getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 3:
                    intent = NotificationIntents.dashboardIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp002_2);
                    break;
                case 4:
                    intent = NotificationIntents.dashboardIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp002_3);
                    break;
                case 5:
                    intent = NotificationIntents.friendsIntent();
                    postNotificationAt(messageId,intent,
                            QCApplication.getInstance().getString(R.string.message_tp003_1), smallIcon, title, getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 6:
                    intent = NotificationIntents.friendsIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp003_2);
                    break;
                case 7:
                    intent = NotificationIntents.friendsIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp003_3);
                    break;
                case 8:
                    intent = NotificationIntents.quitPlanMenuIntent();
                    postNotificationAt(messageId,intent,
                            QCApplication.getInstance().getString(R.string.message_tp004_1), smallIcon, title, getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 9:
                    intent = NotificationIntents.quitPlanMenuIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp004_2);
                    break;
                case 10:
                    intent = NotificationIntents.quitPlanMenuIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp004_3);
                    break;
                case 46:
                    intent = NotificationIntents.innerCircleIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp017_1);
                    break;
                case 47:
                    intent = NotificationIntents.innerCircleIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp017_2);
                    break;
                case 48:
                    intent = NotificationIntents.innerCircleIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp017_3);
                    break;
                case 49:
                    // The status-bar notification for 49 appears only when no one is logged in,
                    // and its action buttons come from buildActions. The pending entry and
                    // broadcast below happen either way.
                    if (!QCApplication.getInstance().isLoggedIn()) {
                        postNotification(messageId, NotificationIntents.stopReceivingMessagesIntent(),
                                QCApplication.getInstance().getString(R.string.message_tp017_4), smallIcon,
                                QCApplication.getInstance().getString(R.string.title_tp017_4), buildActions(messageId));
                    }
                    // Store as pending and notify listeners
                    int[] messages = {messageId};
                    // Stored so showDialogForMessage can show the matching dialog later; that
                    // method removes the id again.
                    store.addPendingNotifications(messages);
                    QCApplication.sendMessageBroadcast(PfizerMessage.NotificationReceived);
                    return;
                case 3011:
                    intent = NotificationIntents.quitPlanIntent();
                    title = QCApplication.getInstance().getString(R.string.title_tp301_1);
                    // Cases 3011 to 3014 set their own heading and pass getTriggerTime's value as
                    // the displayed timestamp; for 3012 and 3013 that can be Long.MAX_VALUE when
                    // their last-opened check fails.
                    postNotificationAt(messageId, intent,
                            QCApplication.getInstance().getString(R.string.message_tp301_1), smallIcon, title, getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 3012:
                    intent = NotificationIntents.quitPlanIntent();
                    title = QCApplication.getInstance().getString(R.string.title_tp301_2);
                    postNotificationAt(messageId, intent,
                            QCApplication.getInstance().getString(R.string.message_tp301_2), smallIcon, title, getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 3013:
                    intent = NotificationIntents.quitPlanIntent();
                    title = QCApplication.getInstance().getString(R.string.title_tp301_3);
                    postNotificationAt(messageId, intent,
                            QCApplication.getInstance().getString(R.string.message_tp301_3), smallIcon, title, getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 3014:
                    intent = NotificationIntents.quitPlanIntent();
                    title = QCApplication.getInstance().getString(R.string.title_tp301_4);
                    postNotificationAt(messageId, intent,
                            QCApplication.getInstance().getString(R.string.message_tp301_4), smallIcon, title, getTriggerTime(messageId), buildActions(messageId));
                    return;
                case 3041:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp304_1);
                    title = QCApplication.getInstance().getString(R.string.title_tp304_1);
                    break;
                case 3042:
                    intent = NotificationIntents.emptyIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp304_2);
                    title = QCApplication.getInstance().getString(R.string.title_tp304_2);
                    break;
                case 3043:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp304_3);
                    title = QCApplication.getInstance().getString(R.string.title_tp304_3);
                    break;
                case 3051:
                    intent = NotificationIntents.checkInIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp305_1);
                    title = QCApplication.getInstance().getString(R.string.title_tp305_1);
                    break;
                case 3052:
                    intent = NotificationIntents.quitPlanMenuIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp305_2);
                    title = QCApplication.getInstance().getString(R.string.title_tp305_2);
                    break;
                case 3061:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp306_1);
                    title = QCApplication.getInstance().getString(R.string.title_tp306_1);
                    break;
                case 3062:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp306_2);
                    title = QCApplication.getInstance().getString(R.string.title_tp306_2);
                    break;
                case 3063:
                    // The quitspiration intent takes the message id, unlike the other intent
                    // factories used here.
                    intent = NotificationIntents.quitspirationIntent(messageId);
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp306_3);
                    title = QCApplication.getInstance().getString(R.string.title_tp306_3);
                    break;
                case 3081:
                    intent = NotificationIntents.quitspirationIntent(messageId);
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp308_1);
                    title = QCApplication.getInstance().getString(R.string.title_tp308_1);
                    break;
                case 3082:
                    intent = NotificationIntents.quitspirationIntent(messageId);
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp308_2);
                    title = QCApplication.getInstance().getString(R.string.title_tp308_2);
                    break;
                case 3083:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp308_3);
                    title = QCApplication.getInstance().getString(R.string.quitters_circle);
                    break;
                case 3084:
                    intent = NotificationIntents.quitspirationIntent(messageId);
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp308_4);
                    title = QCApplication.getInstance().getString(R.string.title_tp308_4);
                    break;
                case 3085:
                    intent = NotificationIntents.quitspirationIntent(messageId);
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp308_5);
                    title = QCApplication.getInstance().getString(R.string.title_tp308_5);
                    break;
                case 3301:
                    intent = NotificationIntents.quitPlanTileIntent("QH_AT1");
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp330_1);
                    title = QCApplication.getInstance().getString(R.string.quitters_circle);
                    break;
                case 3302:
                    intent = NotificationIntents.quitPlanTileIntent("QH_AT1");
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp330_2);
                    title = QCApplication.getInstance().getString(R.string.quitters_circle);
                    break;
                case 3303:
                    intent = NotificationIntents.quitPlanTileIntent("QH_AT1");
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp330_3);
                    title = QCApplication.getInstance().getString(R.string.quitters_circle);
                    break;
                case 3304:
                    intent = NotificationIntents.quitPlanTileIntent("QH_AT1");
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp330_4);
                    title = QCApplication.getInstance().getString(R.string.quitters_circle);
                    break;
                case 3305:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp330_5);
                    title = QCApplication.getInstance().getString(R.string.quitters_circle);
                    break;
                case 3306:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp330_6);
                    title = QCApplication.getInstance().getString(R.string.title_tp330_6);
                    break;
                case 37:
                    int[] pendingMessageIds = {messageId};
                    // 37 gets no status-bar notification; it is only kept as pending and
                    // announced, and showDialogForMessage has a case that turns it into a dialog.
                    store.addPendingNotifications(pendingMessageIds);
                    QCApplication.sendMessageBroadcast(PfizerMessage.NotificationReceived);
                    return;
                case 63:
                    intent = NotificationIntents.innerCircleIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp027);
                    break;
                case 66:
                    intent = NotificationIntents.quitFundIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp030);
                    break;
                case 77:
                    intent = NotificationIntents.friendsIntent();
                    // The data argument is formatted into the message string, so it must match
                    // that string's placeholder; the heading stays the app name.
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp038, data);
                    postNotification(messageId,intent, qcTitle, smallIcon, title, buildActions(messageId));
                    return;
                case 302:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp302);
                    title = QCApplication.getInstance().getString(R.string.title_tp302);
                    break;
                case 307:
                    intent = NotificationIntents.quitPlanIntent();
                    qcTitle = QCApplication.getInstance().getString(R.string.message_tp307);
                    title = QCApplication.getInstance().getString(R.string.title_tp307);
                    break;
                default:
                    // Unknown ids post nothing and record nothing.
                    return;
            }
            // Shared post for every case that broke out of the switch with an intent, message and
            // heading set.
            postNotification(messageId, intent, qcTitle, smallIcon, title, buildActions(messageId));
        }
    }


    /**
     * @param messageId Display an alert dialog for special messages
     */
    public static void showDialogForMessage(FragmentManager fragmentManager, final int messageId, String msg) {
        // Shows a yes/no dialog for ids 36, 37 and 49; every button press sends a GA event to both
        // the global tracker and the "internal" one. Other ids show nothing, but the id is still
        // removed from the pending list at the end.
        SharedPreferencesStore store = new SharedPreferencesStore(QCApplication.getInstance());
        // These messages always now have an alert having a YES and NO option
        switch (messageId) {
            case 36:
                showDialog(fragmentManager, new AlertDialogFragment.AlertListener() {
                    @Override
                    public void onPositive(String tag) { //YES
                        // Yes on 36 only records analytics; it takes no other action.
                        GAUtil.getInstance(QCApplication.getInstance().getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_3_YES_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.NOTIFICATION_3_YES_BUTTON, "internal");


                    }

                    @Override
                    public void onNegative(String tag) { //NO
                        GAUtil.getInstance(QCApplication.getInstance().getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_3_NO_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.NOTIFICATION_3_NO_BUTTON, "internal");
                    }

                    @Override
                    public void onNeutral(String tag) {

                    }

                    @Override
                    public void onCancelled(String tag) {

                    }

                    @Override
                    public void onDismissed(String tag) {

                    }
                }, "Daily cigs up", QCApplication.getInstance().getString(R.string.message_tp013_1)
                        , QCApplication.getInstance().getString(R.string.yes), QCApplication.getInstance().getString(R.string.no));
                break;
            case 37:
                showDialog(fragmentManager, new AlertDialogFragment.AlertListener() {
                    @Override
                    public void onPositive(String tag) { //YES

                        GAUtil.getInstance(QCApplication.getInstance().getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_3_YES_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.NOTIFICATION_3_YES_BUTTON, "internal");

                    }

                    @Override
                    public void onNegative(String tag) { //NO
                        GAUtil.getInstance(QCApplication.getInstance().getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_3_NO_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.NOTIFICATION_3_NO_BUTTON, "internal");
                    }

                    @Override
                    public void onNeutral(String tag) {

                    }

                    @Override
                    public void onCancelled(String tag) {

                    }

                    @Override
                    public void onDismissed(String tag) {

                    }
                }, "Daily cigs up",
                        QCApplication.getInstance().getResources()
                                .getQuantityString(R.plurals.message_tp013_2,
                                        Integer.parseInt(msg) == 1 ? 1 : 2, msg),
                        QCApplication.getInstance().getString(R.string.yes),
                        QCApplication.getInstance().getString(R.string.no)
                );
                break;
            case 49:
                //Stop Messages.
                showDialog(fragmentManager, new AlertDialogFragment.AlertListener() {
                    @Override
                    public void onPositive(String tag) { //YES
                        GAUtil.getInstance(QCApplication.getInstance().getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_3_YES_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.NOTIFICATION_3_YES_BUTTON, "internal");
                        // Yes removes the status-bar notification posted for 49.
                        cancelNotifications(messageId);
                    }

                    @Override
                    public void onNegative(String tag) { //NO
                        GAUtil.getInstance(QCApplication.getInstance().getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_3_NO_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(QCApplication.getInstance()).sendGAEvent(GAEvents.NOTIFICATION_3_NO_BUTTON, "internal");
                        // No calls stopReceivingMessages, the same outcome as the notification's
                        // "no" action button.
                        NotificationIntents.stopReceivingMessages();
                    }

                    @Override
                    public void onNeutral(String tag) {

                    }

                    @Override
                    public void onCancelled(String tag) {

                    }

                    @Override
                    public void onDismissed(String tag) {

                    }
                }, QCApplication.getInstance().getString(R.string.title_tp017_4),
                        QCApplication.getInstance().getString(R.string.message_tp017_4)
                        , QCApplication.getInstance().getString(R.string.yes)
                        , QCApplication.getInstance().getString(R.string.no));
                break;
            default:
                break;
        }

        // Runs as soon as the dialog is shown, not after an answer, so a dismissed dialog is not
        // shown again from the pending list.
        int[] messages = {messageId};
        store.removePendingNotifications(messages);
    }

    private static void showDialog(FragmentManager fragmentManager, AlertDialogFragment.AlertListener listener, String title, String message, String posButtonTitle, String negButtonTitle) {
        // The listener is handed to the fragment, which calls back onPositive/onNegative with the
        // tag given here.
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstanceWithTarget(listener, title, message, posButtonTitle, negButtonTitle);
        alertDialogFragment.show(fragmentManager, LOG_TAG);
    }

    /**
     * Create AlarmManager Broadcaster for each of the passed messsageIds
     *
     * @param messageIds The Quitters Circle message IDs
     */
    static void scheduleAlarms(int... messageIds) {
        // One Intent is reused for every id; putExtra replaces the previous value under the same
        // key on each pass. PendingIntents are told apart by the request code (the message id),
        // because extras do not count when matching, and FLAG_UPDATE_CURRENT writes this id's
        // extras into any matching one that already exists.
        Intent alarmIntent = new Intent(QCApplication.getInstance(), NotificationReceiver.class);
        AlarmManager alarmManager = (AlarmManager) QCApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        for (int messageId : messageIds) {
            alarmIntent.putExtra("PFIZER_MESSAGE_KEY", messageId);
            // Computed for every id, even ids the switch below ignores.
            long triggerAt = getTriggerTime(messageId);
            switch (messageId) {
                case 3051:
                case 3052:
                    // Daily repeating reminders
                    PendingIntent pIntentRepeating = PendingIntent.getBroadcast(QCApplication.getInstance(), messageId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (alarmManager != null)
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, pIntentRepeating);
                    break;
                case 3011:
                case 3012:
                case 3013:
                case 3014:
                case 3041:
                case 3042:
                case 3043:
                case 3061:
                case 3062:
                case 3063:
                case 3081:
                case 3082:
                case 3083:
                case 3084:
                case 3085:
                case 3301:
                case 3302:
                case 3303:
                case 3304:
                case 3305:
                case 3306:
                case 2:
                case 5:
                case 8:
                case 302:
                case 307:
                    // One-shot ids are scheduled only with a real future time. For example, 3082
                    // with a quit date 20 days ago gives quit date plus 14 days, which is past, so
                    // no alarm is set. setWindow allows delivery anywhere in the fifteen minutes
                    // after triggerAt.
                    if (triggerAt != Long.MAX_VALUE && triggerAt > DateUtils.getNowMillis()) {
                        PendingIntent pIntent = PendingIntent.getBroadcast(QCApplication.getInstance(), messageId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (alarmManager != null)
                            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pIntent);
                    }
                    break;
                // Ids not listed, including some getTriggerTime handles, get no alarm here.
                default:
                    break;
            }

        }
    }

    /**
     * Store the passed reminders and schedule them in the alarm manager
     *
     * @param reminders The reminders to store and schedule
     */
    public static void storeAndSchedule(final ReminderRecord... reminders) {
        // The database writes run off the main thread; this method returns before any reminder is
        // saved or scheduled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (ReminderRecord reminder : reminders) {
                    // Only records whose tpId is above 1 are saved and scheduled; the rest are
                    // skipped silently.
                    if (reminder.getTpId() > 1) {
                        ReminderTable reminderTable = new ReminderTable(
                                QCApplication.getInstance());
                        //Store in DB
                        reminderTable.saveReminder(reminder);
                        //Schedule in alarm manager.
                        NotificationScheduler.scheduleAlarms(reminder.getTpId());
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * An action button's icon resource, label and tap intent, read by both post methods when
     * calling addAction.
     */
    static class NotificationAction {
        final int iconResId;
        final String label;
        final PendingIntent intent;

        NotificationAction(int resId, String label, PendingIntent intent) {
            this.iconResId = resId;
            this.label = label;
            this.intent = intent;
        }
    }

    /**
     * Builds the actions to add to the notification of the given message (may be empty)
     *
     * @param messageId The ID of the message being posted
     * @return An array of NotificationActions to be added to the notification (may be empty)
     */
    private static ArrayList<NotificationAction> buildActions(int messageId) {
        // Only id 49 gets buttons; any other id returns an empty list, so the posting loops add
        // nothing.
        ArrayList<NotificationAction> actions = new ArrayList<>();
        //Add yes and no action buttons in local notification
        switch (messageId) {
            case 49:
                // Yes dismisses the 49 notification through its own intent; no stops messages,
                // matching the dialog's negative button.
                actions.add(new NotificationAction(R.drawable.ic_action_action_done, QCApplication.getInstance().getString(R.string.yes), NotificationIntents.dismissIntent(messageId)));
                actions.add(new NotificationAction(R.drawable.ic_action_content_clear, QCApplication.getInstance().getString(R.string.no), NotificationIntents.stopReceivingMessagesIntent()));
                break;
            default:
                break;
        }
        return actions;
    }

    /**
     * Schedule user specific evening message Today
     */
    static void scheduleEveningMessage() {
        // Mirrors scheduleMorningMessage for the evening id 3052: clear everything for it first,
        // then save and reschedule.
        cancelEveningMessage();
        storeAndSchedule(new ReminderRecord(3052));
    }

    /**
     * Cancel AlarmManager Broadcaster for each of the passed messagIds
     *
     * @param messageIds The Quitters Circle message IDs
     */
    public static void cancelAlarms(final int... messageIds) {
        // Runs in the background and returns at once. For each id it rebuilds a PendingIntent with
        // the same target and request code as the scheduled one so the alarm can be cancelled,
        // then deletes the ReminderTable row keyed by the id's decimal string. After the loop it
        // removes all the ids from the pending list.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int messageId : messageIds) {
                    Intent alarmIntent = new Intent(QCApplication.getInstance(), NotificationReceiver.class);
                    AlarmManager alarmManager = (AlarmManager) QCApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
                    //Cancel local alarms
                    alarmIntent.putExtra("PFIZER_MESSAGE_KEY", messageId);
                    // With FLAG_UPDATE_CURRENT this also creates the PendingIntent when none
                    // existed, so cancelling an id that was never scheduled is harmless.
                    PendingIntent pIntent = PendingIntent.getBroadcast(QCApplication.getInstance(), messageId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (alarmManager != null)
                        alarmManager.cancel(pIntent);
                    ReminderTable reminderTable = new ReminderTable(QCApplication.getInstance());
                    //Update DB
                    reminderTable.deleteReminder(messageId + "");
                }
                SharedPreferencesStore store = new SharedPreferencesStore(QCApplication.getInstance());
                store.removePendingNotifications(messageIds);
                return null;
            }
        }.execute();
    }

    /**
     * Cancel morning reminder.
     */
    static void cancelMorningMessage() {
        // The synchronous call cancels the alarm and hides any posted 3051 notification now; the
        // asynchronous one repeats the alarm cancel and also clears the database row and pending
        // id.
        cancelScheduledAlarms(3051);
        cancelAlarms(3051);
    }

    /**
     * @param value Remove given message ID from Android Notification Center
     */
    public static void cancelNotifications(final int... value) {
        // Removes only posted notifications; any alarm for the same ids stays scheduled.
        NotificationManager notificationManager = (NotificationManager) QCApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (final int i : value) {
            if (notificationManager != null)
                notificationManager.cancel(i);
        }
    }

    /**
     * Cancel evening reminder.
     */
    static void cancelEveningMessage() {
        cancelScheduledAlarms(3052);
        cancelAlarms(3052);
    }

    /**
     * Cancel Alarm Manager Schedule
     *
     * @param messageIds The Quitters Circle message IDs
     */
    public static void cancelScheduledAlarms(int... messageIds) {
        // The Intent carries no extra but still matches the scheduled PendingIntents, because
        // matching ignores extras and uses the target and request code. It also hides the visible
        // notification with the same id, but leaves ReminderTable and the pending list untouched.
        Intent alarmIntent = new Intent(QCApplication.getInstance(), NotificationReceiver.class);
        AlarmManager alarmManager = (AlarmManager) QCApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) QCApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        for (int messageId : messageIds) {
            PendingIntent pIntent = PendingIntent.getBroadcast(QCApplication.getInstance(), messageId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null)
                alarmManager.cancel(pIntent);
            if (notificationManager != null)
                notificationManager.cancel(messageId);
        }
    }

    /**
     * Decodes the background bitmap again on every call; the result is attached to each
     * notification as its Wear background.
     */
    public static NotificationCompat.WearableExtender buildBigPictureStyle() {
        Bitmap background = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.watch_notification_background);
        return new NotificationCompat.WearableExtender().setBackground(background);
    }

    static void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) QCApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes every notification this app has posted; alarms and stored reminders are
            // unaffected.
            notificationManager.cancelAll();
        }
    }

    public static String getGroupKey() {
        // Returns the same fixed key on every call.
        return "QC_OTHER_GROUP_KEY";
    }

}
