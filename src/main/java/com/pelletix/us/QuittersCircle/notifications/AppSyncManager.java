/*
 * Ties the phone app's login, logout, session restore, first launch and mood events to the
 * wearable, the stored preferences, the push tags and the reminder alarms. Most public methods
 * wrap their work in a Callback and hand it to runTask. scheduleReminders and the nudge,
 * completion and follow-up methods run inline instead. The shared state is SharedPreferencesStore,
 * which every helper reads afresh, so a flag written in one step (such as setUserQuitter) is what
 * isQuitterMode sees in later steps. Reminder ids are usually passed to
 * NotificationScheduler.cancelAlarms and then to storeAndSchedule, so a reschedule starts from a
 * cancelled id.
 */
package com.pelletix.us.QuittersCircle.notifications;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.sharedresources.WearDataSync;
import com.pelletix.sharedresources.WearMessage;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ReminderTime;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WearEventListener;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.webservice.WebServiceCaller;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains methods used to communicate between the mobile and wear.
 */
public class AppSyncManager {
    private static final String TAG = "com.pelletix.us.QuittersCircle.notifications.b";

    /**
     * Reads the stored supporter flag; when true, updatePushTags adds the Supporter tag and one
     * team tag per supported quitter.
     */
    private static boolean hasTeamTags() {
        return new SharedPreferencesStore(QCApplication.getInstance()).isUserSupporter();
    }

    /**
     * Returns the stored quit-plan-setup flag, not a separate setting. scheduleAfternoonReminder
     * sets this same flag to true, and from then on that method returns early.
     */
    private static boolean isMoodReminderOn() {
        return new SharedPreferencesStore(QCApplication.getInstance()).isQuitPlanSetup();
    }

    /**
     * Returns the stored quit-team-setup flag. scheduleMorningReminder sets it to true, and from
     * then on that method only cancels id 302 before returning.
     */
    private static boolean isDailyReminderOn() {
        return new SharedPreferencesStore(QCApplication.getInstance()).isQuitTeamSetup();
    }

    /**
     * Refreshes the push tags, then sends the current person through WebServiceCaller. The
     * callback body is empty, so the string result is not used.
     */
    private static void syncWearData() {
        updatePushTags();
        WebServiceCaller.sendRequest(PersonManager.getInstance()
                .getCurrentPerson(), new WebServiceCaller.ResultCallback<String>() {
            @Override
            public void onResult(String result) {

            }
        });
    }

    /**
     * Runs after a login. It sends the user type to the wearable, copies the role flags into
     * preferences, refreshes the morning and evening messages for quitters, sets the logged-in
     * flag and syncs.
     */
    public static void onLogin() {
        runTask(new Callback() {
            @Override
            public void onComplete() {
                final Person person = PersonManager.getInstance().getCurrentPerson();


                // The wearable state comes from getCigaretteState, which combines both role flags;
                // onLogout sends 0 in this slot instead.
                WearDataSync.sendUserType(QCApplication.getInstance(), WearEventListener
                        .getCigaretteState(person.isQuitterFlag(), person.isSupporterFlag()),
                        -1, null);

                SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore
                        (QCApplication.getInstance());
                // The flags are stored before the isQuitterMode check because that check reads
                // preferences, not the Person; without this step it would see the previous user's
                // role.
                sharedPreferencesStore.setUserQuitter(PersonManager.getInstance().getCurrentPerson().isQuitterFlag());
                sharedPreferencesStore.setUserSupporter(PersonManager.getInstance().getCurrentPerson().isSupporterFlag());

                if (isQuitterMode()) {
                    updateReminderSchedule();
                }

                QCApplication.getInstance().setLoggedIn(true);

                // syncWearData starts updatePushTags, which reads the supporter and quitter flags
                // stored above.
                AppSyncManager.syncWearData();
            }
        });
    }

    /**
     * Stores an absolute count, where incrementBadgeCount adds one. The UpdateBadge broadcast is
     * only sent while the logged-in flag is true, so after onLogout the value is stored silently.
     */
    public static void updateBadgeCount(final int count) {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                // Update the stored value
                new SharedPreferencesStore(QCApplication.getInstance())
                        .setBadgeCount(count);

                // Notify the app if is running
                if (QCApplication.getInstance().isLoggedIn()) {
                    QCApplication.sendMessageBroadcast(PfizerMessage.UpdateBadge);
                }
            }
        });
    }

    /**
     * Each call creates its own TaskRunner holding a single task and executes it; no runner is
     * shared between calls.
     */
    private static void runTask(Callback callback) {
        new TaskRunner().addTask(callback).executeTasks();
    }

    /**
     * Sends the mood to the wearable. For quitters it also counts a run of identical moods in
     * preferences. Example: GOOD, GOOD, BAD leaves the counter at 1, then 2, then back at 1 with
     * BAD stored as the last mood.
     */
    public static void recordMood(final MoodEventType mood) {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                // A null mood returns before anything is sent or counted.
                if (mood == null) {
                    return;
                }

                // Send latest mood to Wear
                WearDataSync.sendLatestMood(QCApplication
                        .getInstance(), mood, System.currentTimeMillis(), -1, null);

                // Mood counter
                if (isQuitterMode()) {

                    final SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore(QCApplication.getInstance());

                    // A repeat of the stored mood extends the run. A different mood restarts the
                    // run at 1 (reset, then increment) and also goes to sendMoodToWear, so that
                    // call happens only when the mood changes.
                    if (sharedPreferencesStore.getLastMood() == mood) {
                        sharedPreferencesStore.incrementMoodCounter();
                    } else {
                        sharedPreferencesStore.setLastMood(mood);
                        sharedPreferencesStore.resetMoodCounter();
                        sharedPreferencesStore.incrementMoodCounter();
                        sendMoodToWear(mood);
                    }

                    // Counter thresholds; no action is taken on them here
                    if (mood == MoodEventType.GOOD &&
                            sharedPreferencesStore.getMoodCounter() == 3) {
                    } else if (mood == MoodEventType.GOOD &&
                            sharedPreferencesStore.getMoodCounter() == 7) {
                    } else if (mood == MoodEventType.GOOD &&
                            sharedPreferencesStore.getMoodCounter() == 10) {
                    } else if (mood == MoodEventType.BAD &&
                            sharedPreferencesStore.getMoodCounter() == 3) {
                    } else if (mood == MoodEventType.BAD &&
                            sharedPreferencesStore.getMoodCounter() == 5) {
                    } else if (mood == MoodEventType.BAD &&
                            sharedPreferencesStore.getMoodCounter() == 7) {
                    } else if (mood == MoodEventType.BAD &&
                            sharedPreferencesStore.getMoodCounter() == 10) {
                    } else if (mood == MoodEventType.OKAY &&
                            sharedPreferencesStore.getMoodCounter() == 10) {
                    }

                }
            }
        });
    }

    /**
     * Only quitters have the check-in state stored; for other users the task does nothing.
     * updateReminderSchedule later reads this flag, but this method does not call it.
     */
    public static void setNotificationsEnabled(final boolean enabled) {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                if (isQuitterMode()) {
                    SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore
                            (QCApplication.getInstance());

                    sharedPreferencesStore.setCheckInState(enabled);
                }
            }
        });
    }

    /**
     * Sends the user type to the wearable and reaffirms the reminders.
     */
    public static void onSessionRestored() {
        // The body matches onLogin step for step, and the two are separate copies, so a change to
        // one does not reach the other.
        runTask(new Callback() {
            @Override
            public void onComplete() {
                final Person person = PersonManager.getInstance().getCurrentPerson();

                WearDataSync.sendUserType(QCApplication.getInstance(), WearEventListener
                                .getCigaretteState(person.isQuitterFlag(), person.isSupporterFlag()),
                        -1, null);

                SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore
                        (QCApplication.getInstance());
                sharedPreferencesStore.setUserQuitter(PersonManager.getInstance().getCurrentPerson().isQuitterFlag());
                sharedPreferencesStore.setUserSupporter(PersonManager.getInstance().getCurrentPerson().isSupporterFlag());

                if (isQuitterMode()) {
                    updateReminderSchedule();
                }

                QCApplication.getInstance().setLoggedIn(true);

                AppSyncManager.syncWearData();
            }
        });

    }

    /**
     * Notifies the wearable of the logout and cancels all notifications.
     */
    public static void onLogout() {
        // Sends 0 as the user type rather than a getCigaretteState value. It clears the logged-in
        // flag before cancelling notifications, and that flag is what the badge methods check
        // before broadcasting.
        runTask(new Callback() {
            @Override
            public void onComplete() {
                WearDataSync.sendUserType(QCApplication.getInstance(), 0, -1, null);

                QCApplication.getInstance().setLoggedIn(false);

                NotificationScheduler.cancelAllNotifications();
            }
        });
    }

    /**
     * The shared googleApiClient is connected inside the task and disconnected in the runner's
     * done callback, which brackets the work.
     */
    private static void sendMoodToWear(final MoodEventType mood) {
        new TaskRunner(new TaskRunner.DoneCallback() {
            @Override
            public void onComplete() {
                QCApplication.getInstance().googleApiClient.disconnect();
            }
        }).addTask(new Callback() {
            @Override
            public void onComplete() {
                QCApplication.getInstance().googleApiClient.connect();

                PutDataMapRequest dataMapRequest = PutDataMapRequest
                        .create(WearMessage.MOOD_DATA_PATH.path);

                DataMap dataMap = new DataMap();
                // The mood is encoded by its enum ordinal, so reordering the MoodEventType
                // constants changes the stored number.
                dataMap.putInt(WearMessage.MOOD_VAL.path, mood.ordinal());
                // 1000 * 60 * 60 ms is one hour: with now at 10:00 the stored time is 09:00.
                dataMap.putLong(WearMessage.MOOD_SINCE.path, DateUtils
                        .getNowMillis() - 1000 * 60
                                * 60);

                PutDataMapRequest putDataMapReq = dataMapRequest;

                putDataMapReq.getDataMap().putDataMap(WearMessage.MOOD_DATA_KEY.path, dataMap);

            }
        }).executeTasks();

        PutDataMapRequest dataMapRequest = PutDataMapRequest
                .create(WearMessage.MOOD_DATA_PATH.path);

        DataMap dataMap = new DataMap();
        dataMap.putInt(WearMessage.MOOD_VAL.path, MoodEventType.GOOD.ordinal());
        dataMap.putLong(WearMessage.MOOD_SINCE.path, DateUtils
                .getNowMillis() - 1000 * 60
                        * 60);

        PutDataMapRequest putDataMapReq = dataMapRequest;

        putDataMapReq.getDataMap().putDataMap(WearMessage.MOOD_DATA_KEY.path, dataMap);
    }

    /**
     * Writes the opt-in preference and passes the same flag to the UAirship call, so the two stay
     * in step. scheduleDailyReminders calls this with true on each of its runs for quitters.
     */
    private static void setPushEnabled(final boolean enabled) {
        runTask(new Callback() {
            @Override
            public void onComplete() {
                new SharedPreferencesStore(QCApplication.getInstance())
                        .setOptInPreference(enabled);

                UAirship.a().o().c(enabled);
            }
        });
    }

    /**
     * Sets the logged-in flag first, whereas onLogin sets it near the end. For quitters it
     * schedules reminders, turns check-in on and schedules id 307. It then schedules either 3011
     * or the larger set below, depending on whether a quit-goal start date is stored.
     */
    public static void onFirstLaunch() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                QCApplication.getInstance().setLoggedIn(true);
                final Person person = PersonManager.getInstance().getCurrentPerson();

                WearDataSync.sendUserType(QCApplication.getInstance(), WearEventListener
                                .getCigaretteState(person.isQuitterFlag(), person.isSupporterFlag()),
                        -1, null);

                SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore
                        (QCApplication.getInstance());
                sharedPreferencesStore.setUserQuitter(PersonManager.getInstance().getCurrentPerson().isQuitterFlag());
                sharedPreferencesStore.setUserSupporter(PersonManager.getInstance().getCurrentPerson().isSupporterFlag());

                if (isQuitterMode()) {
                    scheduleReminders();
                    sharedPreferencesStore.setCheckInState(true);

                    NotificationScheduler.cancelAlarms(307);
                    NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(307)});


                    // -1 means no quit-goal start date is stored.
                    if (SharedPreferencesStore.getQuitGoalStartDate() == -1) {

                        // NotificationReceiver calls setNotificationTriggeredOn(3011) when that id
                        // arrives. This check reads that record, so 3011 is scheduled only while
                        // it is still -1.
                        if (SharedPreferencesStore.getNotificationTriggeredOn(3011) == -1) {
                            NotificationScheduler.cancelAlarms(3011);
                            NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3011)});
                        }

                    } else {
                        // 3012 to 3014 are only cancelled. The ten ids in the next call are
                        // cancelled and then all stored again, including 3081 to 3085.
                        // scheduleStreakReminders restores those five only when
                        // getLetsDoItTapped() is 1.
                        NotificationScheduler.cancelAlarms(3012, 3013, 3014);

                        NotificationScheduler.cancelAlarms(302, 3041, 3061, 3062, 3063, 3081, 3082, 3083, 3084, 3085);

                        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(302),
                                new ReminderRecord(3041),
                                new ReminderRecord(3061),
                                new ReminderRecord(3062),
                                new ReminderRecord(3063),
                                new ReminderRecord(3081),
                                new ReminderRecord(3082),
                                new ReminderRecord(3083),
                                new ReminderRecord(3084),
                                new ReminderRecord(3085)});

                    }

                }

                AppSyncManager.syncWearData();

                // Writes a default window of TimeOfDay(hour, minute) from 8:00 to 22:00,
                // overwriting any stored window on each first launch.
                sharedPreferencesStore.setStartAt(new ReminderTime.TimeOfDay(8, 0));
                sharedPreferencesStore.setEndAt(new ReminderTime.TimeOfDay(22, 0));

                // Runs for every user, but updateReminderSchedule acts only in quitter mode.
                // Check-in was just set to true for quitters, so they get the morning and evening
                // messages scheduled.
                updateReminderSchedule();

            }
        });
    }

    /**
     * Chooses one reminder from the two setup flags (daily is quit-team, morning is quit-plan).
     * Neither set: store 2. Only quit-plan set: cancel 2, store 5. Only quit-team set: cancel 2,
     * store 8. Both set: cancel 2, 5 and 8. Only the first branch stores without cancelling first.
     * This method runs inline, not through runTask.
     */
    public static void scheduleReminders() {

        if (isQuitterMode()) {
            boolean daily = isDailyReminderOn();
            boolean morning = isMoodReminderOn();

            if (!daily && !morning) {
                final ReminderRecord reminderRecord = new ReminderRecord(2);
                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{reminderRecord});
            } else if (!daily) {
                NotificationScheduler.cancelAlarms(2);
                final ReminderRecord reminderRecord = new ReminderRecord(5);
                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{reminderRecord});
            } else if (!morning) {
                NotificationScheduler.cancelAlarms(2);
                final ReminderRecord reminderRecord = new ReminderRecord(8);
                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{reminderRecord});

            } else {
                NotificationScheduler.cancelAlarms(2, 5, 8);
            }
        }

    }

    /**
     * Clears every tag, then applies one of three sets. Supporters get the email hash, Supporter,
     * Quitter if they are also a quitter, and team-<code> for each supported quitter. Quitters who
     * are not supporters get the hash and Quitter. Everyone else gets only the hash. Example: a
     * supporter who is not a quitter, with quitters coded A1 and B2, gets {hash, Supporter,
     * team-A1, team-B2}.
     */
    public static void updatePushTags() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                // clear the overall tags
                UAirship.a().o().a(new HashSet<String>());

                if (hasTeamTags()) {
                    final ArrayList<Person> persons = new PersonTable(QCApplication
                            .getInstance())
                            .getSupportedQuitters();

                    // A HashSet collapses two supported quitters with the same code into one team
                    // tag.
                    final Set<String> tags = new HashSet<String>();
                    tags.add(SharedPreferencesStore.getUaEmailHash());
                    if (isQuitterMode()) {
                        tags.add("Quitter");
                    }
                    tags.add("Supporter");

                    for (Person p : persons) {
                        tags.add("team-" + p.getQuitterCode());
                    }
                    UAirship.a().o().a(tags);
                } else {
                    if (isQuitterMode()) {
                        final Set<String> tags = new HashSet<String>();
                        tags.add(SharedPreferencesStore.getUaEmailHash());
                        tags.add("Quitter");
                        UAirship.a().o().a(tags);
                    } else {
                        final Set<String> tags = new HashSet<String>();
                        tags.add(SharedPreferencesStore.getUaEmailHash());
                        UAirship.a().o().a(tags);
                    }
                }
                // This closing UAirship call runs after the tag set is applied, whichever branch
                // was taken.
                UAirship.a().o().k();
            }
        });
    }

    /**
     * Reads the stored quitter flag, not the current Person. It matches the person only after
     * onLogin, onSessionRestored or onFirstLaunch has copied the flags; the nudge methods below
     * check the Person directly instead.
     */
    private static boolean isQuitterMode() {
        return new SharedPreferencesStore(QCApplication.getInstance()).isUserQuitter();
    }

    /**
     * Only the first call for a quitter has an effect. It sets quit-plan setup, cancels 2 and 8,
     * and stores 5 unless quit-team setup is already set. Once quit-plan setup is true, later
     * calls return at the first check.
     */
    public static void scheduleAfternoonReminder() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                if (AppSyncManager.isMoodReminderOn()) {
                    return;
                }

                if (isQuitterMode()) {
                    SharedPreferencesStore preferencesStore = new SharedPreferencesStore
                            (QCApplication
                            .getInstance());
                    preferencesStore.setQuitPlanSetup(true);

                    boolean daily = isDailyReminderOn();
                    NotificationScheduler.cancelAlarms(2, 8);

                    if (!daily) {
                        final ReminderRecord reminderRecord = new ReminderRecord(5);
                        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{reminderRecord});
                    }

                }

            }
        });
    }

    /**
     * Mirrors scheduleAfternoonReminder with the two flags swapped: it sets quit-team setup,
     * cancels 2 and 5, and stores 8 unless quit-plan setup is set. Id 302 is cancelled for
     * quitters on every call, including calls that then return early.
     */
    public static void scheduleMorningReminder() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                if (isQuitterMode()) {
                    NotificationScheduler.cancelAlarms(302);
                }

                if (AppSyncManager.isDailyReminderOn()) {
                    return;
                }

                if (isQuitterMode()) {

                    SharedPreferencesStore preferencesStore = new SharedPreferencesStore
                            (QCApplication
                            .getInstance());
                    preferencesStore.setQuitTeamSetup(true);

                    boolean morning = isMoodReminderOn();
                    NotificationScheduler.cancelAlarms(2, 5);

                    if (!morning) {
                        final ReminderRecord reminderRecord = new ReminderRecord(8);
                        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{reminderRecord});
                    }

                }
            }
        });
    }

    /**
     * Does nothing until a quit-goal start date is stored. After that, it cancels 3011 to 3014 and
     * the ten ids, then stores 302, 3041 and 3061 to 3063 again. 3081 to 3085 are stored again
     * only when getLetsDoItTapped() is exactly 1; otherwise they stay cancelled.
     */
    public static void scheduleStreakReminders() {
        runTask(new Callback() {
            @Override
            public void onComplete() {
                if (isQuitterMode()) {
                    if (SharedPreferencesStore.getQuitGoalStartDate() != -1) {
                        //QuitGoal setup done
                        NotificationScheduler.cancelAlarms(3011, 3012, 3013, 3014);


                        NotificationScheduler.cancelAlarms(302, 3041, 3061, 3062, 3063, 3081, 3082, 3083, 3084, 3085);

                        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(302),
                                new ReminderRecord(3041),
                                new ReminderRecord(3061),
                                new ReminderRecord(3062),
                                new ReminderRecord(3063)});


                        if (SharedPreferencesStore.getLetsDoItTapped() == 1) {
                            NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3081),
                                    new ReminderRecord(3082),
                                    new ReminderRecord(3083),
                                    new ReminderRecord(3084),
                                    new ReminderRecord(3085)});
                        }
                    }
                }
            }
        });
    }

    /**
     * Depends on the quit-goal end date, not the start date used by scheduleStreakReminders. When
     * an end date is stored it reschedules 3081 to 3085 whatever the getLetsDoItTapped value. With
     * no end date, the existing alarms are left as they are.
     */
    public static void scheduleMilestoneReminders() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                if (isQuitterMode()) {

                    if (SharedPreferencesStore.getQuitGoalEndDate() != -1) {

                        NotificationScheduler.cancelAlarms(3081, 3082, 3083, 3084, 3085);
                        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3081),
                                new ReminderRecord(3082),
                                new ReminderRecord(3083),
                                new ReminderRecord(3084),
                                new ReminderRecord(3085)});

                    }
                }
            }
        });
    }

    public static void scheduleAppointmentReminders() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                if (isQuitterMode()) {

                    final MilestoneEvent appointment = AppUtils.getMilestone
                            (MilestoneType.DoctorsAppointment);

                    // A missing DoctorsAppointment milestone becomes -1, the same value as an
                    // unset date, so a due date of -1 is also treated as no appointment. 3042 and
                    // 3043 are cancelled in both branches and stored again only when a date
                    // exists.
                    long followUpAppointmentDate = appointment != null ? appointment
                            .getDueDate() :
                            -1;
                    if (followUpAppointmentDate != -1) {
                        NotificationScheduler.cancelAlarms(3042, 3043);

                        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3042),
                                new ReminderRecord(3043)});
                    } else {
                        NotificationScheduler.cancelAlarms(3042, 3043);
                    }
                }
            }
        });
    }

    /**
     * The stored check-in state decides whether the morning and evening messages are scheduled or
     * cancelled. setNotificationsEnabled and onFirstLaunch write that state, and
     * ReminderBuilderIntentService calls this after rebuilding stored alarms.
     */
    public static void updateReminderSchedule() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                if (isQuitterMode()) {
                    SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore(QCApplication.getInstance());

                    if (sharedPreferencesStore.isCheckInState()) {
                        NotificationScheduler.scheduleMorningMessage();
                        NotificationScheduler.scheduleEveningMessage();
                    } else {
                        NotificationScheduler.cancelMorningMessage();
                        NotificationScheduler.cancelEveningMessage();
                    }
                }
            }
        });
    }
    
    public static void incrementBadgeCount() {
        runTask(new Callback() {
            @Override
            public void onComplete() {


                // Update the stored value
                new SharedPreferencesStore(QCApplication.getInstance())
                        .incrementBadgeCount();

                // Notify the app if is running
                if (QCApplication.getInstance().isLoggedIn()) {
                    QCApplication.sendMessageBroadcast(PfizerMessage.UpdateBadge);
                }

            }
        });
    }

    /**
     * Records the current time as the last-opened time for every user. For quitters it then
     * enables push and rebuilds 3011 to 3014 and 3041 from the stored dates and the appointment.
     */
    public static void scheduleDailyReminders() {
        runTask(new Callback() {
            @Override
            public void onComplete() {

                final SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore(QCApplication.getInstance());
                sharedPreferencesStore.setAppLastOpenedTime(DateUtils.getNowMillis());

                if (isQuitterMode()) {
                    final MilestoneEvent appointment = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
                    final long followUpAppointmentDate = appointment != null ? appointment.getDueDate()
                            : -1;

                    NotificationScheduler.cancelScheduledAlarms(49);

                    setPushEnabled(true);
                    // Both ids are cancelled up front, so each one stays cancelled after this run
                    // unless its condition below holds.
                    NotificationScheduler.cancelAlarms(3011, 3041);

                    // This block depends on the end date, while onFirstLaunch bases the same 3011
                    // check on the start date. 3012 to 3014 are rescheduled only for a registered
                    // user.
                    if (SharedPreferencesStore.getQuitGoalEndDate() == -1) {

                        if (SharedPreferencesStore.getNotificationTriggeredOn(3011) == -1) {
                            NotificationScheduler.cancelAlarms(3011);
                            NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3011)});
                        }

                        if (SharedPreferencesStore.isUserRegistered(QCApplication.getInstance())) {
                            NotificationScheduler.cancelAlarms(3012, 3013, 3014);

                            NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3012),
                                    new ReminderRecord(3013),
                                    new ReminderRecord(3014)});
                        }
                    }

                    // 3041 is stored again only when a start date exists, the user is signed in
                    // and no appointment date is known. Example: start date set, signed in,
                    // appointment -1, so 3041 is stored; with an appointment date it stays
                    // cancelled.
                    if (SharedPreferencesStore.getQuitGoalStartDate() != -1) {
                        if (SharedPreferencesStore.isUserSignedIn()) {
                            if (followUpAppointmentDate == -1) {
                                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3041)});
                            }
                        }
                    }


                }

            }
        });
    }

    /**
     * Runs inline and checks the current Person's quitter flag. While the quit history is
     * incomplete it cancels all four nudge ids before storing 3301 and 3302.
     */
    public static void scheduleMoodNudge() {
        if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            final QuitHistoryStore quitHistoryStore = new QuitHistoryStore(QCApplication.getInstance());

            if (!quitHistoryStore.isComplete()) {
                cancelNudges();
                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3301),
                        new ReminderRecord(3302)});
            }

        }
    }

    /**
     * Same pattern with 3303 and 3304. Both methods cancel all four ids first, so after either
     * call only the pair it stored remains.
     */
    public static void scheduleNudgeAfterEvent() {
        if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            final QuitHistoryStore quitHistoryStore = new QuitHistoryStore(QCApplication.getInstance());

            if (!quitHistoryStore.isComplete()) {
                cancelNudges();
                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3303),
                        new ReminderRecord(3304)});
            }
        }
    }

    public static void cancelNudges() {
        NotificationScheduler.cancelAlarms(3301, 3302, 3303, 3304);
    }

    /**
     * Stores 3305 when any quit-reason flag is false, and the loop stops at the first false one.
     * Example: {true, false, true} sets shouldShow at the second element. An empty or all-true
     * array schedules nothing. Runs inline.
     */
    public static void scheduleIfIncomplete() {
        if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {

            final SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore(QCApplication.getInstance());
            final boolean[] quitReasons = sharedPreferencesStore.getQuitReasons();

            boolean shouldShow = false;

            for (boolean check : quitReasons) {
                if (!check) {
                    shouldShow = true;
                    break;
                }
            }

            if (shouldShow) {
                cancelCompletionReminder();
                NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3305)});

            }
        }
    }

    public static void cancelCompletionReminder() {
        NotificationScheduler.cancelAlarms(3305);
    }

    /**
     * Runs for any user with no quitter check, unlike the nudge and completion schedulers; it
     * cancels 3306 before storing it again.
     */
    public static void scheduleFollowUp() {
        NotificationScheduler.cancelAlarms(3306);
        NotificationScheduler.storeAndSchedule(new ReminderRecord[]{new ReminderRecord(3306)});
    }
}
