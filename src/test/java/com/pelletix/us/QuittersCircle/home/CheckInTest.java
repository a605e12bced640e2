/*
 * Drives CheckInActivity under Robolectric by tapping its views, then checks what a save leaves
 * behind: events in the local EventDatabase, the smoking counter, shared preferences, the watch
 * data item and the web service's event feed. Each test signs in a new quitter through HomeUser,
 * and moodAndCounts and serverEvent filter stored and served events down to that person. The tap
 * helper asserts the view is enabled before clicking, so a control disabled by mistake fails with
 * its resource name. Saving finishes in the background, so results are polled with
 * BackgroundWork.waitFor rather than read right after the save tap.
 */
package com.pelletix.us.QuittersCircle.home;

import android.app.Application;
import android.view.View;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.ContentSync;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.activities.CheckInActivity;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventCounter;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.wear.WearDataClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The daily check-in. A mood and a cigarette count are stored as the day's events and
 * posted to the web service, and the chosen text is shared to Facebook (stand-in) and to the inner circle there; a second check-in the same day
 * stores the change from the day's total; each mood goes on to the watch and to the mood counter; a check-in
 * with nothing picked is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * The Robolectric application, used as the Context for the event database, the smoking
     * counter, the preferences and the watch client.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void moodAndThreeCigarettesAreStoredAndTheShareIsOnTheWebService() throws Exception {
        final Person me = HomeUser.signInQuitter();
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found and clicked.
        ActivityController<CheckInActivity> checkIn = Robolectric.buildActivity(CheckInActivity.class).setup();
        tap(checkIn, R.id.action_good1);
        // A new user has no smokes today, so three taps take the count from 0 to 3, the position
        // the checks below expect.
        for (int i = 0; i < 3; i++) {
            tap(checkIn, R.id.cig_plus_btn);
        }
        tap(checkIn, R.id.txt_first_option);
        // The option's text is read from the layout, so the expected posted text below follows
        // whatever the screen shows.
        String option = ((android.widget.TextView) checkIn.get().findViewById(R.id.txt_first_option)).getText().toString();
        tap(checkIn, R.id.facebook_share_btn);
        // The last share must have been launched from this check-in screen and not from some other
        // activity.
        assertSame(checkIn.get(), ShareDialog.getLastShare().getActivity());
        tap(checkIn, R.id.innercircle_share_btn);
        tap(checkIn, R.id.btnSave);
        // The save was accepted only if the screen closes itself.
        assertTrue(checkIn.get().isFinishing());

        // Waiting for exactly one MoodAndCountUpdate of this person also catches a save that
        // stored the event twice.
        BackgroundWork.waitFor(() -> moodAndCounts(me).size() == 1);
        QCEvent stored = moodAndCounts(me).get(0);
        // The cigarette count travels as the event's position: 3 taps give position 3.
        assertEquals(3, stored.getPosition());
        assertEquals(MoodEventType.GOOD, stored.getMoodEventType());
        // The same save must reach the day's smoking total: 3 for the current time.
        assertEquals(3, new SmokingEventCounter().countSmokes(app, System.currentTimeMillis()));
        // The check-in itself is on the web service under the id stored, and reads back as the same event.
        JSONObject checkInEvent = serverEvent(me, "quitterCheckIn", stored.getEventDescription());
        assertEquals(checkInEvent.getString("id"), stored.getEventId());
        // parseEvents takes the text of a JSON array, so the single server object is wrapped in
        // brackets before parsing it back.
        QCEvent readBack = ContentSync.getInstance().parseEvents("[" + checkInEvent + "]").get(0);
        assertEquals(EventType.MoodAndCountUpdate, readBack.getType());
        assertEquals(me.getJanrainId(), readBack.getPerson());
        assertEquals(3, readBack.getPosition());
        assertEquals(MoodEventType.GOOD, readBack.getMoodEventType());

        // The posted text is HomeUser's given name, the "-^-^" separator, then the option text
        // read above.
        final String posted = "Quinn-^-^" + option;
        // The inner-circle share may reach the server later than the check-in, so its presence is
        // polled for.
        BackgroundWork.waitFor(() -> serverEvent(me, "innerCircleShare", posted) != null);
    }

    @Test
    public void secondCheckInTheSameDayStoresTheChangeFromTheDaysTotal() throws Exception {
        final Person me = HomeUser.signInQuitter();
        // The first check-in has no mood, only three cigarettes.
        ActivityController<CheckInActivity> first = Robolectric.buildActivity(CheckInActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            tap(first, R.id.cig_plus_btn);
        }
        tap(first, R.id.btnSave);
        // Waiting for the day's total of 3 ensures the first save is stored before the second
        // screen reads it.
        BackgroundWork.waitFor(() -> count() == 3);

        // The second screen starts from the day's total and stores only the difference.
        ActivityController<CheckInActivity> second = Robolectric.buildActivity(CheckInActivity.class).setup();
        // The counter starts at the day's total, "3", not at 0.
        assertEquals("3", ((android.widget.TextView) second.get().findViewById(R.id.cig_count_txt)).getText().toString());
        tap(second, R.id.cig_plus_btn);
        tap(second, R.id.cig_plus_btn);
        // The screen now shows 3 + 2 = 5, but only the change of 2 may be stored.
        tap(second, R.id.btnSave);
        // The day's total is 3 + 2 = 5 once the second event is counted.
        BackgroundWork.waitFor(() -> count() == 5);
        // getEventsByType returns the events of every person, hence the filter by id below.
        ArrayList<QCEvent> counts = new EventDatabase(app).getEventsByType(EventType.CountUpdate);
        int mine = 0;
        for (QCEvent event : counts) {
            if (me.getJanrainId().equals(event.getPerson())) {
                // Each of this person's events is either the first save (3) or the difference (2),
                // never the screen's total of 5.
                assertTrue(event.getPosition() == 3 || event.getPosition() == 2);
                mine++;
            }
        }
        // Exactly two events: one for each save, with no duplicate.
        assertEquals(2, mine);
    }

    @Test
    public void eachMoodCheckedInGoesToTheWatchAndARepeatedMoodIsCounted() throws Exception {
        HomeUser.signInQuitter();
        // Built once and read again in each waitFor condition.
        SharedPreferencesStore prefs = new SharedPreferencesStore(app);
        // A mood with a cigarette, then the same mood alone: each is stored its own way.
        ActivityController<CheckInActivity> first = Robolectric.buildActivity(CheckInActivity.class).setup();
        tap(first, R.id.action_bad1);
        tap(first, R.id.cig_plus_btn);
        tap(first, R.id.btnSave);
        // Both must hold: the mood counter at 1 and the watch item "/latest_mood" carrying BAD's
        // value. getDataMapSync runs on a pool thread through supplyAsync, and get() blocks until
        // it returns.
        BackgroundWork.waitFor(() -> prefs.getMoodCounter() == 1 && CompletableFuture
                .supplyAsync(() -> WearDataClient.getDataMapSync(app, "/latest_mood")).get().getInt("moodType") == MoodEventType.BAD.value);

        // The second check-in repeats the mood with no cigarette.
        ActivityController<CheckInActivity> second = Robolectric.buildActivity(CheckInActivity.class).setup();
        tap(second, R.id.action_bad1);
        tap(second, R.id.btnSave);
        // The counter reaches 2 only if the repeated mood is counted again.
        BackgroundWork.waitFor(() -> prefs.getMoodCounter() == 2);
        // The last mood remains BAD after the repeat.
        assertEquals(MoodEventType.BAD, prefs.getLastMood());
    }

    @Test
    public void checkInWithNoMoodAndNoChangeIsRefused() {
        HomeUser.signInQuitter();
        ActivityController<CheckInActivity> checkIn = Robolectric.buildActivity(CheckInActivity.class).setup();
        View save = checkIn.get().findViewById(R.id.btnSave);
        // With no mood and an unchanged count, save is disabled from the start.
        assertFalse(save.isEnabled());
        // A cigarette added and taken back again leaves nothing to save.
        tap(checkIn, R.id.cig_plus_btn);
        assertTrue(save.isEnabled());
        tap(checkIn, R.id.cig_minus_btn);
        // +1 then -1 brings the count back to where it started, and save is disabled again.
        // Enabling follows a real change, not a tap on the button.
        assertFalse(save.isEnabled());
        // Nothing was saved, so the screen stays open.
        assertFalse(checkIn.get().isFinishing());
    }

    @Test
    public void moodWithTheCountPickedAsZeroCanBeSaved() {
        HomeUser.signInQuitter();
        ActivityController<CheckInActivity> checkIn = Robolectric.buildActivity(CheckInActivity.class).setup();
        tap(checkIn, R.id.action_good1);
        // Tapping the count text opens a dialog, and its button1 is clicked. The save that follows
        // must be enabled, which tap asserts.
        tap(checkIn, R.id.cig_count_txt);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        tap(checkIn, R.id.btnSave);
        assertTrue(checkIn.get().isFinishing());
    }

    /**
     * The day's smoke total for the running clock, polled by the second test.
     */
    private int count() {
        return new SmokingEventCounter().countSmokes(app, System.currentTimeMillis());
    }

    private static void tap(ActivityController<CheckInActivity> checkIn, int id) {
        View view = checkIn.get().findViewById(id);
        // The failure message starts with the view's resource entry name, e.g. "btnSave enabled".
        assertTrue(checkIn.get().getResources().getResourceEntryName(id) + " enabled", view.isEnabled());
        view.performClick();
        // Gives the work started by the click 500 ms to run before the next tap or check.
        BackgroundWork.settle(500);
    }

    private ArrayList<QCEvent> moodAndCounts(Person me) {
        ArrayList<QCEvent> mine = new ArrayList<>();
        // The database is shared by every signed-in test user, so only this person's events are
        // kept.
        for (QCEvent event : new EventDatabase(app).getEventsByType(EventType.MoodAndCountUpdate)) {
            if (me.getJanrainId().equals(event.getPerson())) {
                mine.add(event);
            }
        }
        return mine;
    }

    private static JSONObject serverEvent(Person me, String type, String postedText) throws Exception {
        // Asks for the events whose recipient is this person, offset 0 and limit 200, so only the
        // first 200 are searched.
        String response = new WebServiceClient().sendJson(
                WebServiceURLs.GetEventByRecipient.url + me.getJanrainId() + "&offset=0&limit=200", "GET", null);
        // The response carries the event list as a string under "body", so it is parsed a second
        // time.
        JSONArray events = new JSONArray(new JSONObject(response).getString("body"));
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // optString yields an empty string for a missing key, so an event without eventType
            // just fails to match. A missing attributes object throws and fails the test.
            if (type.equals(event.optString("eventType"))
                    && postedText.equals(event.getJSONObject("attributes").optString("postedText"))) {
                return event;
            }
        }
        // null when nothing matches, which the waitFor conditions test against.
        return null;
    }
}
