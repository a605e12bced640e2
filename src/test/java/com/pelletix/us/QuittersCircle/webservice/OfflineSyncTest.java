/*
 * Tests the app's offline sync queue against the web service that setUp starts on its default
 * port. Each test sets app.networkState to decide whether GoalManager sends a change or queues it
 * in the SyncTable. replayWithNetwork then runs DataSyncIntentService. The test reads the queue,
 * the local EventDatabase and the server's event list. The app and the signed-in person are shared
 * state set in setUp. Asynchronous steps are awaited with waitFor, which polls a condition while
 * idling the main looper, for up to 20 seconds.
 */
package com.pelletix.us.QuittersCircle.webservice;

import android.content.Intent;
import android.os.Looper;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.SignedIn;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.DataSyncIntentService;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.SyncTable;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalManager;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline queue against the web service stand-in: a goal added without the network is queued
 * in the sync table, and DataSyncIntentService replays it once the network is back; a POST takes
 * its server id from Location, a PUT keeps its id, and a send that fails stays queued.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    /**
     * The Robolectric application; its public networkState field is the switch each test flips.
     */
    private QCApplication app;
    /**
     * The person made current in setUp; newGoal and serverEventOfType read its Janrain id.
     */
    private Person me;

    @Before
    public void setUp() throws Exception {
        // Each request on its own connection: a pooled one the stand-in has closed fails the send.
        System.setProperty("http.keepAlive", "false");
        WebServiceStandIn.ensureStarted(WebServiceStandIn.DEFAULT_PORT);
        app = (QCApplication) RuntimeEnvironment.getApplication();
        // The start-up connectivity check (the host reports a connected network) finishes first,
        // so it cannot overwrite the state the tests set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.networkState == NetworkUtility.NetworkState.Connected;
            }
        });

        // A signed-in session gives the requests their token.
        final String email = "offline" + System.nanoTime() + "@example.com";
        // nanoTime makes the address differ between tests, so each test signs in with its own
        // account.
        SignedIn.janrain(new JSONObject().put("email", email).put("password", "Secret123!"));
        // Runs main-looper callbacks posted by the sign-in before the person is set.
        settle();

        me = new Person();
        me.setJanrainId("offline-user-" + System.nanoTime());
        me.setFirstName("Olive");
        me.setEmail(email);
        PersonManager.getInstance().setCurrentPerson(me);
    }

    @Test
    public void goalAddedOfflineIsSentWhenTheNetworkReturnsWithTheServerId() throws Exception {
        // Set before the add, so the goal goes to the queue instead of the network.
        app.networkState = NetworkUtility.NetworkState.NotConnected;

        GoalEvent goal = newGoal("local-goal-1");
        GoalManager.getInstance().add(goal);
        // The add completes off the main thread; both the queue row and the local event row must
        // appear before asserting.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queued().size() == 1 && storedGoal("local-goal-1") != null;
            }
        });
        assertTrue(SharedPreferencesStore.isDataUnsynced());
        assertEquals("POST", queued().get(0).method);

        // Turns the network on, then runs the sync service and waits for its work to finish.
        replayWithNetwork();

        assertTrue("still queued: " + queued() + " net=" + app.networkState, queued().isEmpty());
        assertFalse(SharedPreferencesStore.isDataUnsynced());
        JSONObject onServer = serverEventOfType("addGoal");
        String serverId = onServer.getString("id");
        // A server id different from the local one shows that the queued POST's response was
        // applied.
        assertNotEquals("local-goal-1", serverId);
        // The local row now carries the id the server gave in Location.
        assertTrue(storedGoal(serverId) != null);
        assertTrue(storedGoal("local-goal-1") == null);
    }

    @Test
    public void offlineEditOfASyncedGoalKeepsItsServerId() throws Exception {
        // First sent online, so the goal has its server id.
        app.networkState = NetworkUtility.NetworkState.Connected;
        final GoalEvent goal = newGoal("local-goal-2");
        GoalManager.getInstance().add(goal);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The event id changing away from the local id means the online send already
                // replaced it with the server's id.
                return !"local-goal-2".equals(goal.getEventId()) && storedGoal(goal.getEventId()) != null;
            }
        });
        final String serverId = goal.getEventId();

        // Edited offline: the update is queued as a PUT under the same id.
        app.networkState = NetworkUtility.NetworkState.NotConnected;
        // Replaces the same object, which now carries the server id, so the queued row should name
        // that id.
        GoalManager.getInstance().replaceLast(goal);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queued().size() == 1;
            }
        });
        assertEquals("PUT", queued().get(0).method);

        replayWithNetwork();

        assertTrue(queued().isEmpty());
        assertTrue("the goal keeps its server id", storedGoal(serverId) != null);
        // The server's addGoal event still has the original id, so no second goal was created.
        assertEquals(serverId, serverEventOfType("addGoal").getString("id"));
    }

    @Test
    public void failedSendStaysQueued() throws Exception {
        // The stand-in answers 404 to this address, so no Location comes back.
        SessionHelper.saveModels(new SyncObject("local-event-3", WebServiceURLs.CreateEvent.url + "/nowhere/at/all",
                "POST", System.currentTimeMillis(), new JSONObject().put("eventType", "addGoal").toString(), "EVENT_OBJ"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is written directly, so the test only waits for it to be readable from
                // the queue.
                return queuedIds().contains("local-event-3");
            }
        });

        replayWithNetwork();

        // The row is still present after the replay, and the unsynced flag stays set as well.
        assertTrue(queuedIds().contains("local-event-3"));
        assertTrue(SharedPreferencesStore.isDataUnsynced());
    }

    // ---- helpers

    private GoalEvent newGoal(String localId) {
        GoalEvent goal = new GoalEvent(me.getJanrainId(), System.currentTimeMillis(), localId, "",
                new ArrayList<QCEvent>(), "", "", null, EventType.addGoal, System.currentTimeMillis(),
                7, 5, "", false, "", System.currentTimeMillis(), "", "", "");
        // The local id is the id the assertions look up before the replay, and the id the server
        // id should replace after it.
        goal.setEventId(localId);
        goal.setPerson(me.getJanrainId());
        return goal;
    }

    /**
     * The network state is set before the service starts, so the replay sees a connection.
     * BackgroundWork.settle waits on the service's threads. settle then drains what they posted to
     * the main looper.
     */
    private void replayWithNetwork() throws Exception {
        app.networkState = NetworkUtility.NetworkState.Connected;
        DataSyncIntentService.start(app, new Intent(app, DataSyncIntentService.class));
        BackgroundWork.settle(20000);
        settle();
    }

    private ArrayList<SyncObject> queued() {
        // A new SyncTable on each call, so every check reads the rows as they are now.
        return new SyncTable(app).getEvents();
    }

    private ArrayList<String> queuedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (SyncObject row : queued()) {
            ids.add(row.eventId);
        }
        return ids;
    }

    private QCEvent storedGoal(String eventId) {
        // Linear scan over the stored addGoal events; it returns null when none has the id.
        // eventId must not be null, since equals is called on it.
        for (QCEvent event : new EventDatabase(app).getEventsByType(EventType.addGoal)) {
            if (eventId.equals(event.getEventId())) {
                return event;
            }
        }
        return null;
    }

    /** The newest event of this type that the stand-in holds for the current person. */
    private JSONObject serverEventOfType(String type) throws Exception {
        // Only the first 200 events are fetched, so a match beyond them is not seen.
        String response = new WebServiceClient().sendJson(
                WebServiceURLs.GetEventByRecipient.url + me.getJanrainId() + "&offset=0&limit=200", "GET", null);
        // A reply without a body key is treated as a failed read, not as an empty list.
        if (!response.contains("\"body\"")) throw new AssertionError("web service read failed: " + response);
        // The body is a JSON array held as a string, so it is parsed a second time.
        JSONArray events = new JSONArray(new JSONObject(response).getString("body"));
        // Returns the first match in the order the server lists the events.
        for (int i = 0; i < events.length(); i++) {
            if (type.equals(events.getJSONObject(i).optString("eventType"))) {
                return events.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + type + " event on the web service: " + response);
    }

    private static void settle() {
        // Each of the 20 rounds runs the due main-looper tasks and then sleeps 10 ms. The total is
        // at least 200 ms, which gives background threads time to post their results. An interrupt
        // ends the wait early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass runs settle before testing, so the condition is checked roughly every 200 ms.
        // If the last settle runs past the deadline, the condition is still checked once more.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.call()) {
                return;
            }
        }
        // The error does not say which condition failed; the assertion after the waitFor call is
        // what gives a message.
        throw new AssertionError("timed out");
    }
}
