/*
 * Tests the phone's handling of watch traffic by playing the watch. setUp sets the
 * wear.watch.capabilities property and stores a quitter as current person, and WearDataClient
 * calls made through onWatch put data items or send messages. messageToWatch runs each recorded
 * start of WearEventListener as Play services would, remembering the last message and counting
 * /user_type changes. waitFor repeats that plus background settling until a condition gives a
 * non-null value or fifteen seconds pass. The three tests check a mood stored from the watch, a
 * smoke-total reply built from two stored smoke events, and a role request answered with the
 * quitter flag eight times in a row.
 */
package com.pelletix.us.QuittersCircle.wear;

import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WearEventListener;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.wear.WearDataClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side of the watch link. The test plays the watch on this device (the
 * Play-services stand-in's only node, offering the watch's capabilities), and the app's
 * WearEventListener, started for each data change and message as Play services starts it,
 * stores what the watch sends and answers its requests from the stored data.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {

    /**
     * Capability names, comma-separated, put in the wear.watch.capabilities system property in
     * setUp; test_phone is the capability the tests' messages are broadcast to.
     */
    private static final String WATCH = "process_daily_cigarette_total,process_list_of_supporters,test_phone";

    private QCApplication app;
    private Person me;

    @Before
    public void setUp() {
        app = (QCApplication) RuntimeEnvironment.getApplication();
        // Lets background work begun by creating the application finish before the person is
        // stored.
        BackgroundWork.settle(2000);
        System.setProperty("wear.watch.capabilities", WATCH);
        me = new Person();
        // A new id on each run keeps this person's stored events apart from those of other runs.
        me.setJanrainId("wear-user-" + System.nanoTime());
        me.setFirstName("Wendy");
        me.setQuitterFlag(true);
        PersonManager.getInstance().savePerson(me);
        PersonManager.getInstance().setCurrentPerson(me);
        // Drops service starts left from setup so messageToWatch runs only starts caused by this
        // test's watch traffic.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so this one is removed to keep it from reaching
        // other test classes.
        System.clearProperty("wear.watch.capabilities");
    }

    @Test
    public void moodSentFromTheWatchIsStoredAsThePhonesMoodEvent() throws Exception {
        // A minute in the past, so a stored timestamp equal to it shows the watch's date was kept
        // rather than the time of storing.
        final long when = System.currentTimeMillis() - 60000;
        HashMap<String, Object> mood = new HashMap<>();
        mood.put("MoodType", MoodEventType.BAD.value);
        mood.put("MoodDate", when);
        putFromWatch("/wear_mood_events", "unprocessedWearMoodEvents", mood);

        List<QCEvent> stored = waitFor(new Callable<List<QCEvent>>() {
            @Override
            public List<QCEvent> call() {
                List<QCEvent> moods = new EventDatabase(app).getEventsByTypeAndPerson(EventType.MoodUpdate, me.getJanrainId());
                // Returns null while nothing is stored, so waitFor keeps running listener starts.
                return moods.isEmpty() ? null : moods;
            }
        });
        assertEquals(1, stored.size());
        MoodEvent event = (MoodEvent) stored.get(0);
        assertEquals(MoodEventType.BAD, event.getMoodEventType());
        assertEquals(when, event.getCreatedTimestamp());
    }

    @Test
    public void smokeTotalRequestIsAnsweredWithTheStoredTotal() throws Exception {
        long now = System.currentTimeMillis();
        HashMap<String, Object> first = new HashMap<>();
        first.put("SmokeDelta", 1);
        first.put("SmokeDate", now - 2000);
        HashMap<String, Object> second = new HashMap<>();
        second.put("SmokeDelta", 1);
        second.put("SmokeDate", now - 1000);
        // Both events, one second apart with a delta of 1 each, go into one data item under the
        // unprocessedWearSmokeEvents key.
        putFromWatch("/wear_smoke_events", "unprocessedWearSmokeEvents", first, second);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total is requested only once both events are stored, so the reply must
                // reflect both.
                return SmokingEventStore.countForDay(System.currentTimeMillis()) == 2 ? true : null;
            }
        });

        onWatch(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The request carries an empty payload; only its path tells the listener what is
                // asked.
                return WearDataClient.broadcastMessageSync(app, "test_phone", "/wear_request_smoke_total", new byte[0], true);
            }
        });

        byte[] answer = waitFor(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                // Null until a message on the reply path has been seen, so each round also runs
                // the listener start that sends the reply.
                return messageToWatch("/phone_report_smoke_total");
            }
        });
        // The reply's first four bytes, read big-endian as ByteBuffer does by default, hold the
        // stored total: 1 + 1 = 2.
        assertEquals(2, ByteBuffer.wrap(answer).getInt());
    }

    @Test
    public void roleRequestLeavesTheWatchWithTheSignedInPersonsRole() throws Exception {
        // The role requests are made with the user marked signed in.
        SharedPreferencesStore.setUserSignedIn(true);
        // Repeating the request eight times checks that every answer, not only the first, leaves
        // the right role on the watch.
        for (int request = 1; request <= 8; request++) {
            onWatch(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return WearDataClient.broadcastMessageSync(app, "test_phone", "/wear_request_user_role", new byte[0], true);
                }
            });
            // Each request is expected to bring two /user_type data changes, so after request n
            // the count reaches 2n: 2 after the first, 16 after the eighth.
            final int puts = 2 * request;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return userTypePuts == puts ? true : null;
                }
            });
            DataMap held = onWatch(new Callable<DataMap>() {
                @Override
                public DataMap call() {
                    return WearDataClient.getDataMapSync(app, "/user_type");
                }
            });
            // The watch reads back the /user_type item and must find isQuitter true, as for the
            // quitter stored in setUp.
            assertTrue("request " + request, held.toBundle().getBoolean("isQuitter"));
        }
    }

    /** Puts a data item as the watch does: its unprocessed events, serialized, under the key. */
    @SafeVarargs
    private final void putFromWatch(final String path, String key, HashMap<String, Object>... events) throws Exception {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (HashMap<String, Object> event : events) {
            list.add(event);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization of the ArrayList of HashMaps; try-with-resources closes the stream so
        // all bytes are flushed before toByteArray.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        }
        final DataMap dataMap = new DataMap();
        dataMap.putByteArray(key, bytes.toByteArray());
        // The put must report success, or the test fails before any waiting.
        assertTrue(onWatch(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WearDataClient.putDataMapSync(app, path, dataMap);
            }
        }));
    }

    /** The watch's calls block, so they run off the main thread, as on a watch. */
    private static <T> T onWatch(Callable<T> call) throws Exception {
        // Each call gets a new single-thread executor; get blocks the test until the call ends and
        // rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Kept across calls within a test: the latest message payload, its path, and how many
     * /user_type data changes have been run.
     */
    private byte[] lastMessage;
    private String lastMessagePath;
    private int userTypePuts;

    /**
     * Plays Play services: each start of the app's listener service (one per data change or
     * message) is run; the data of a message on the path is returned, as the watch would get it.
     */
    private byte[] messageToWatch(String path) {
        Intent start;
        // Each recorded start leaves the queue when read, so it is run once even across many
        // waits.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (WearEventListener.class.getName().equals(start.getComponent().getClassName())) {
                // A fresh service is built for each start and given onStartCommand, one instance
                // per event as Play services starts it.
                Robolectric.buildService(WearEventListener.class, start).create().startCommand(0, 1);
                if ("com.google.android.gms.wearable.MESSAGE_RECEIVED".equals(start.getAction())) {
                    lastMessagePath = start.getStringExtra("com.google.android.gms.wearable.EXTRA_PATH");
                    lastMessage = start.getByteArrayExtra("com.google.android.gms.wearable.EXTRA_DATA");
                } else if ("/user_type".equals(start.getData().getPath())) {
                    userTypePuts++;
                }
            }
        }
        // Only a message on the asked path counts; with the null path waitFor passes, this call
        // just runs pending starts.
        return path != null && path.equals(lastMessagePath) ? lastMessage : null;
    }

    /** Runs the started listener services and the app's background work until the condition gives a value. */
    private <T> T waitFor(Callable<T> condition) throws Exception {
        // Fifteen-second deadline; each round runs pending listener starts, then settles
        // background work for 200 ms.
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = condition.call()) == null && System.currentTimeMillis() < end) {
            messageToWatch(null);
            BackgroundWork.settle(200);
        }
        // On timeout the last value is null and the test fails here.
        assertNotNull("timed out", value);
        return value;
    }
}
