/*
 * Runs the actions chosen from app notifications on a JobIntentService worker thread. start
 * enqueues an intent, and onHandleWork picks a handler by the intent's action string. The handlers
 * record a mood or a smoking event, answer a trend notification, cancel a notification, or open
 * the quitter settings screen. The mood and smoke paths first make sure a current person is
 * loaded; if none is, recording moves into the SessionHelper sign-in callbacks. Each recorded
 * event carries the current time and the current person's Janrain id, and is then stored through
 * MoodManager or SmokingEventStore.
 */
package com.pelletix.us.QuittersCircle.database;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.UserProfileQuitterSettingsActivity;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodManager;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.NotificationScheduler;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

/**
 * A {@link JobIntentService} subclass for handling notification actions
 * on a separate worker thread.
 */
public class DBActionIntentService extends JobIntentService {
    private static final String TAG = DBActionIntentService.class.getCanonicalName();

    /**
     * Handle mood event.
     *
     * @param moodEventTypeValue the mood event enum type value
     */
    private void handleMoodEvent(final int moodEventTypeValue) {
        // The value is indexed into MoodEventType.values(), so it must be an ordinal from 0 to
        // length minus one, or the lookup throws ArrayIndexOutOfBoundsException. onHandleWork
        // only passes the ordinal() of GOOD, OKAY or BAD, so the conversion round-trips.
        final MoodEventType moodEventType = MoodEventType.values()[moodEventTypeValue];

        // recordMoodEvent reads the current person's Janrain id, so when no person is loaded the
        // recording is handed to the sign-in callbacks instead of running here.
        if (PersonManager.getInstance().getCurrentPerson() == null) {

            // The event is recorded from onSuccess or onSignedOut; onFailure records nothing.
            SessionHelper.requestSignIn(new SessionHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    recordMoodEvent(moodEventType);
                }

                @Override
                public void onFailure(com.janrain.android.a.c loginException) {
                }


                // Uses the person kept in PersonTable under the Janrain id saved in
                // SharedPreferencesStore, saves it back through PersonManager, and only then
                // records the mood.
                @Override
                public void onSignedOut() {
                    // Load the stored person and add a password.
                    Person person = new PersonTable(DBActionIntentService.this).findPerson(SharedPreferencesStore.getJanrainId(DBActionIntentService.this));
                    person.setPassword("PASSWORD_PLACEHOLDER");
                    PersonManager.getInstance().savePerson(person);
                    recordMoodEvent(moodEventType);
                }
            });
        } else {
            recordMoodEvent(moodEventType);
        }
    }

    /**
     * Enqueues the given intent for this service.
     *
     * @param context the context
     * @param intent  the intent
     */

    public static void start(Context context, Intent intent) {
        // JobIntentService needs the same job id for every enqueue of a given service class; 1000
        // is the id used for this service.
        enqueueWork(context, DBActionIntentService.class, 1000, intent);
    }

    /**
     * Builds a MoodEvent for the current person, stores it through MoodManager, and then cancels a
     * fixed notification.
     */
    private void recordMoodEvent(MoodEventType moodEventType) {
        MoodEvent moodEvent = new MoodEvent();
        Person person = PersonManager.getInstance().getCurrentPerson();
        if (person != null) {
            // The description is the is_coming_along_description string formatted with the
            // person's first name. It is set only when a person is loaded.
            moodEvent.setEventDescription(String.format(QCApplication.getInstance().getResources().getString(R.string.is_coming_along_description), person.getFirstName()));
        }
        moodEvent.setMoodEventType(moodEventType);
        // The sent time and the created time come from separate getNowMillis calls, so they can
        // differ by the few milliseconds between the two calls.
        moodEvent.setSentTime(DateUtils.getNowMillis());
        moodEvent.setCreatedTimestamp(DateUtils.getNowMillis());
        // Both the person field and the extra text hold the Janrain id.
        moodEvent.setPerson(person.getJanrainId());
        moodEvent.setExtraText(person.getJanrainId());
        MoodManager.getInstance().addMood(moodEvent);
        // Notification id 11 is cancelled only after addMood has returned.
        dismissNotification(11);
    }

    /**
     * Handle trend action.
     *
     * @param trend   the trend
     * @param param2  the param2
     * @param numDays the num days
     */
    private void handleTrendAction(String trend, String param2, int numDays) {
        SharedPreferencesStore store = null;
        // param2 chooses the reply. YES does nothing, NO cancels a notification, DONT_SHOW resets
        // one trend flag, and any other value does nothing. param2 must not be null, because a
        // switch on a null String throws NullPointerException.
        switch (param2) {
            case "com.pelletix.us.QuittersCircle.database.extra.YES":
                break;
            case "com.pelletix.us.QuittersCircle.database.extra.NO":
                // numDays is used as the notification id. It is -1 when the PARAM3 extra was
                // missing.
                dismissNotification(numDays);
                break;
            case "com.pelletix.us.QuittersCircle.database.extra.DONT_SHOW":
                // The preferences store is created only on the DONT_SHOW path.
                store = new SharedPreferencesStore(QCApplication.getInstance());
                // trend names the flag to reset. An unrecognised value leaves the preferences
                // unchanged.
                switch (trend) {
                    case "com.pelletix.us.QuittersCircle.database.extra.TREND_DOWN":
                        store.resetShowTrendDown();
                        break;
                    case "com.pelletix.us.QuittersCircle.database.extra.TREND_UP":
                        store.resetShowTrendUp();
                        break;
                    case "com.pelletix.us.QuittersCircle.database.extra.TREND_OKAY":
                        store.resetShowTrendOk();
                        break;
                }
                break;
        }
    }

    private void dismissNotification(int notificationId) {
        NotificationScheduler.cancelNotifications(notificationId);
    }

    /**
     * Handle smoke action.
     */
    private void handleSmokeAction() {

        // Follows the same sign-in fallback as handleMoodEvent, ending in recordSmokeEvent.
        if (PersonManager.getInstance().getCurrentPerson() == null) {
            SessionHelper.requestSignIn(new SessionHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    recordSmokeEvent();
                }

                @Override
                public void onFailure(com.janrain.android.a.c loginException) {
                }


                @Override
                public void onSignedOut() {
                    // Load the stored person and add a password.
                    Person person = new PersonTable(DBActionIntentService.this).findPerson(SharedPreferencesStore.getJanrainId(DBActionIntentService.this));
                    person.setPassword("PASSWORD_PLACEHOLDER");
                    PersonManager.getInstance().savePerson(person);
                    recordSmokeEvent();
                }
            });
        } else {
            recordSmokeEvent();
        }
    }

    /**
     * Stores a CountUpdate smoking event with position 1 through SmokingEventStore. Unlike
     * recordMoodEvent, it cancels no notification.
     */
    private void recordSmokeEvent() {
        SmokingEvent smokeEvent = new SmokingEvent();
        Person person = PersonManager.getInstance().getCurrentPerson();
        if (person != null) {
            smokeEvent.setEventDescription(String.format(QCApplication.getInstance().getResources().getString(R.string.has_smoke_cigarette), person.getFirstName()));

        }
        smokeEvent.setCreatedTimestamp(DateUtils.getNowMillis());
        smokeEvent.setSentTime(DateUtils.getNowMillis());
        smokeEvent.setType(EventType.CountUpdate);
        smokeEvent.setPosition(1);
        smokeEvent.setExtraText(person.getJanrainId());
        smokeEvent.setPerson(person.getJanrainId());
        SmokingEventStore.getInstance().saveEvent(smokeEvent);
    }

    private void openSettings() {
        Intent launchIntent = new Intent(QCApplication.getInstance(), UserProfileQuitterSettingsActivity.class);
        // Starting an activity from the application context, which is not an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QCApplication.getInstance().startActivity(launchIntent);
        SharedPreferencesStore store = new SharedPreferencesStore(QCApplication.getInstance());
        // Removes id 49 from the pending-notification list that SharedPreferencesStore keeps.
        store.removePendingNotifications(new int[]{49});
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each comparison puts the constant first, so a null or unknown action matches no branch
        // and the work item does nothing.
        final String action = intent.getAction();
        if ("com.pelletix.us.QuittersCircle.database.action.MOOD_GOOD".equals(action)) {
            // The enum is passed as its ordinal, and handleMoodEvent turns it back into a
            // MoodEventType.
            handleMoodEvent(MoodEventType.GOOD.ordinal());
        } else if ("com.pelletix.us.QuittersCircle.database.action.MOOD_OKAY".equals(action)) {
            handleMoodEvent(MoodEventType.OKAY.ordinal());
        } else if ("com.pelletix.us.QuittersCircle.database.action.MOOD_BAD".equals(action)) {
            handleMoodEvent(MoodEventType.BAD.ordinal());
        } else if ("com.pelletix.us.QuittersCircle.database.action.SMOKE".equals(action)) {
            handleSmokeAction();
        } else if ("com.pelletix.us.QuittersCircle.database.action.TREND".equals(action)) {
            final String trend = intent.getStringExtra("com.pelletix.us.QuittersCircle.database.extra.PARAM1");
            final String param2 = intent.getStringExtra("com.pelletix.us.QuittersCircle.database.extra.PARAM2");
            final int numDays = intent.getIntExtra("com.pelletix.us.QuittersCircle.database.extra.PARAM3", -1);
            handleTrendAction(trend, param2, numDays);
        } else if ("com.pelletix.us.QuittersCircle.database.action.DISMISS".equals(action)) {
            // DISMISS reads PARAM1 as an int notification id, while TREND reads PARAM1 as a
            // string. A missing id gives -1.
            final int notificationId = intent.getIntExtra("com.pelletix.us.QuittersCircle.database.extra.PARAM1", -1);
            dismissNotification(notificationId);
        } else if ("com.pelletix.us.QuittersCircle.database.action.ACTION_STOP_RECEIVING_MESSAGES".equals(action)) {
            openSettings();
        }
    }
}
