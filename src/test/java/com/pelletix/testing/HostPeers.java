package com.pelletix.testing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.wear.WearDataClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import standin.webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's steps for what comes from outside the device: the network, the web service
 * as other people's devices change it, the recall service's answer and the watch. The README lists them.
 */
final class HostPeers {

    /** The capabilities the watch app offers, for the phone's messages to reach it. */
    private static final String WATCH = "process_daily_cigarette_total,process_list_of_supporters";
    /** The asset types of the emoji and the stickers a comment shows. */
    private static final String EMOJI = "d731fd61-70b6-400f-93b4-ab975848f462";
    private static final String STICKERS = "e091710c-0599-417d-aa30-c1e09b037515";
    /** The people other devices registered in this run, by first name: their ids. */
    private static final Map<String, String> people = new LinkedHashMap<>();
    /** What reached the watch's listener (the phone's messages and data items), not printed yet. */
    private static final List<Intent> toWatch = Collections.synchronizedList(new ArrayList<>());
    /** The network that was active before it went down. */
    private static NetworkInfo network;

    private HostPeers() {
    }

    /** Plays the step if it is one of the host's events, printing what it shows to out; false if it is not one. */
    static boolean perform(AppDriver driver, String name, String arg, PrintStream out) {
        String[] args = arg.split(":", 2);
        String typed = null;
        try {
            switch (name) {
                case "network":
                    if (!arg.matches("up|down")) {
                        throw new AssertionError("the network goes up or down");
                    }
                    network(arg.equals("up"));
                    break;
                case "person":
                    out.println("  [person] " + args[1] + " registered on another device, quitter code " + register(args[1], args[0].equals("quitter")));
                    break;
                case "code":
                    typed = code(args[1]);
                    break;
                case "join":
                    join(args[0]);
                    break;
                case "post":
                    out.println("  [post] " + post(args[0], args[1]));
                    break;
                case "comment":
                    out.println("  [comment] " + comment(args[0], args[1]));
                    break;
                case "server":
                    out.println("  [server] " + StandIn.call("GET", ids(arg), null).trim());
                    break;
                case "recall":
                    recall(arg);
                    break;
                case "watch":
                    watch(args[0], args.length > 1 ? args[1] : "");
                    break;
                default:
                    return false;
            }
        } catch (AssertionError refused) {
            throw refused;
        } catch (Exception e) {
            throw new AssertionError(e.toString());
        }
        if (typed != null) {
            driver.type(args[0], typed);
        }
        driver.settle();
        if (name.equals("watch")) {
            printWatch(out);
        }
        return true;
    }

    /**
     * The network goes down (no active network, the web service refuses connections) or comes back,
     * and Android broadcasts the change.
     */
    static void network(boolean up) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (up) {
            WebServiceStandIn.ensureStarted(WebServiceStandIn.DEFAULT_PORT);
            shadowOf(manager).setActiveNetworkInfo(network != null ? network : manager.getActiveNetworkInfo());
        } else {
            network = manager.getActiveNetworkInfo() != null ? manager.getActiveNetworkInfo() : network;
            shadowOf(manager).setActiveNetworkInfo(null);
            WebServiceStandIn.stop(WebServiceStandIn.DEFAULT_PORT);
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network == null ? ConnectivityManager.TYPE_WIFI : network.getType());
        app.sendBroadcast(up ? change : change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    }

    /** The people other devices registered, by first name: their ids. */
    static Map<String, String> people() {
        return people;
    }

    /** Whether the network is up. */
    static boolean online() {
        return ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /** A person registered on the web service by their own device; their quitter code. */
    private static String register(String firstName, boolean quitter) throws Exception {
        String id = firstName.toLowerCase() + "-" + System.nanoTime();
        StandIn.call("POST", "/person", new JSONObject().put("janrainId", id).put("firstName", firstName).put("lastName", "Peer")
                .put("email", id + "@example.com")
                .put("attributes", new JSONObject().put("isQuitter", quitter).put("isSupporter", !quitter)
                        .put("registrationTimestamp", DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()))));
        people.put(firstName, id);
        return code(firstName);
    }

    private static String code(String firstName) throws Exception {
        return new JSONObject(StandIn.call("GET", "/person/" + id(firstName) + "/quittercode", null)).getString("registrationCode");
    }

    private static String id(String firstName) {
        if (!people.containsKey(firstName)) {
            throw new AssertionError("no one named " + firstName + " registered on another device");
        }
        return people.get(firstName);
    }

    private static Person me() {
        Person me = PersonManager.getInstance().getCurrentPerson();
        if (me == null) {
            throw new AssertionError("no one is signed in on this device");
        }
        return me;
    }

    /** The path with {me} and {Name} replaced by the ids of the person signed in and of the people registered. */
    private static String ids(String path) {
        for (Map.Entry<String, String> person : people.entrySet()) {
            path = path.replace("{" + person.getKey() + "}", person.getValue());
        }
        return path.contains("{me}") ? path.replace("{me}", me().getJanrainId()) : path;
    }

    /**
     * The supporter adds the quitter signed in here by code on their device: both circles, then
     * what the app sends when a supporter adds a quitter: the add-quitter event and the "has
     * joined" event for the quitter's supporters and the quitter.
     */
    private static void join(String supporter) throws Exception {
        Person me = me();
        String code = new JSONObject(StandIn.call("GET", "/person/" + me.getJanrainId() + "/quittercode", null)).getString("registrationCode");
        StandIn.call("POST", "/person/" + id(supporter) + "/quitters", new JSONObject().put("janrainId", new JSONArray().put(me.getJanrainId())));
        StandIn.call("POST", "/person/" + me.getJanrainId() + "/supporters", new JSONObject().put("janrainId", new JSONArray().put(id(supporter))));
        StandIn.call("POST", "/event", fromDevice(supporter, EventPayloadBuilder.getInstance().buildAddQuitterEvent(code)));
        JSONArray supporters = new JSONObject(StandIn.call("GET", "/person/" + me.getJanrainId() + "/supporters?offset=0&limit=100", null)).getJSONArray("supporterIds");
        List<String> recipients = new ArrayList<>();
        for (int i = 0; i < supporters.length(); i++) {
            recipients.add(supporters.getString(i));
        }
        recipients.add(me.getJanrainId());
        StandIn.call("POST", "/event", fromDevice(supporter, EventPayloadBuilder.getInstance()
                .buildSupporterJoinedEvent(supporter, me.getFirstName(), String.join(",", recipients), me.getJanrainId())));
    }

    /** An event the app builds for the person signed in, as the person's own device sends it: from the person. */
    private static JSONObject fromDevice(String person, JSONObject event) throws Exception {
        return event.put("janrainId", id(person));
    }

    /** The person's device posts a check-in with the text to the person signed in here; its id. */
    private static String post(String from, String text) throws Exception {
        JSONObject checkIn = event("quitterCheckIn", from, text);
        checkIn.getJSONObject("attributes").put("moodValue", "3").put("numberOfCigarettes", 0)
                .put("smokedTimestamp", checkIn.getJSONObject("attributes").getString("eventTimestamp"));
        return new JSONObject(StandIn.call("POST", "/event", checkIn)).getString("id");
    }

    /**
     * The person's device comments on the newest post of the person signed in here, as the app
     * does: with the names of up to five emoji or one sticker (the images the comment shows); the post's id.
     */
    private static String comment(String from, String names) throws Exception {
        Map<String, String> images = new LinkedHashMap<>();
        for (String type : new String[] {EMOJI, STICKERS}) {
            JSONArray assets = new JSONObject(StandIn.call("GET", "/asset/type/" + type, null)).getJSONArray("assets");
            for (int i = 0; i < assets.length(); i++) {
                images.put(assets.getJSONObject(i).getString("name"), type + ":" + assets.getJSONObject(i).getString("id"));
            }
        }
        List<String> ids = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!images.containsKey(name)) {
                throw new AssertionError("no emoji or sticker " + name + "; there are " + String.join(", ", images.keySet()));
            }
            ids.add(images.get(name).split(":")[1]);
            if (images.get(name).startsWith(STICKERS) && names.contains(",") || ids.size() > 5) {
                throw new AssertionError("a comment is up to five emoji or one sticker");
            }
        }
        JSONArray mine = new JSONArray(StandIn.call("GET", "/person/" + me().getJanrainId() + "/events?offset=0&limit=200", null));
        for (int i = mine.length() - 1; i >= 0; i--) {
            if (mine.getJSONObject(i).getJSONObject("attributes").has("postedText")) {
                String parent = mine.getJSONObject(i).getString("id");
                CommentEvent comment = new CommentEvent();
                comment.setInnerCircleText(names);
                comment.setNotificationRead(String.join(",", ids));
                comment.setParentEvent(parent);
                comment.setEventDescription(from);
                comment.setCreatedTimestamp(DateUtils.getCurrentTimeMillis());
                comment.setPerson(id(from));
                StandIn.call("POST", "/event", EventPayloadBuilder.getInstance().buildCommentEvent(comment, true));
                return parent;
            }
        }
        throw new AssertionError("no post to comment on");
    }

    /** An event of the person, posted now for the person signed in here. */
    private static JSONObject event(String type, String from, String text) throws Exception {
        String now = DateUtils.formatIsoTimestampUtc(System.currentTimeMillis());
        return new JSONObject().put("eventType", type).put("janrainId", id(from)).put("attributes", new JSONObject()
                .put("eventTimestamp", now).put("createdTimestamp", now).put("postedText", text).put("platform", "Android")
                .put("recipientList", new JSONArray().put(me().getJanrainId())));
    }

    /** The recall service's answer: normal, conflict (a minimum version above the app's), recalled or decommissioned. */
    private static void recall(String answer) throws Exception {
        if (!answer.matches("normal|conflict|recalled|decommissioned")) {
            throw new AssertionError("no such recall answer: " + answer);
        }
        WebServiceStandIn.answerRecall(WebServiceStandIn.DEFAULT_PORT, new JSONObject().put("appId", RuntimeEnvironment.getApplication().getPackageName())
                .put("minVersion", answer.equals("conflict") ? "99.0.0" : "1.0.0").put("recalled", answer.equals("recalled"))
                .put("decommissioned", answer.equals("decommissioned")).toString());
    }

    /**
     * The watch (paired on the first watch step: this device then offers the watch app's capabilities
     * and runs its listener) sends a mood, a smoke or a request to the phone.
     */
    private static void watch(String what, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("wear.watch.capabilities") == null) {
            System.setProperty("wear.watch.capabilities", WATCH);
            ComponentName listener = new ComponentName(app, Watch.class);
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(listener);
            for (String action : new String[] {"com.google.android.gms.wearable.MESSAGE_RECEIVED", "com.google.android.gms.wearable.DATA_CHANGED"}) {
                IntentFilter filter = new IntentFilter(action);
                filter.addDataScheme("wear");
                shadowOf(app.getPackageManager()).addIntentFilterForService(listener, filter);
            }
        }
        long now = System.currentTimeMillis();
        switch (what) {
            case "":
            case "on":
                break;
            case "mood":
                putFromWatch("/wear_mood_events", "unprocessedWearMoodEvents", "MoodType", MoodEventType.valueOf(value.toUpperCase()).value, "MoodDate", now);
                break;
            case "smoke":
                putFromWatch("/wear_smoke_events", "unprocessedWearSmokeEvents", "SmokeDelta", Integer.parseInt(value), "SmokeDate", now);
                break;
            case "request":
                onWatch(() -> {
                    GoogleApiClient client = WearDataClient.connectSync(app);
                    String phone = Wearable.NodeApi.getLocalNode(client).await().getNode().getId();
                    return Wearable.MessageApi.sendMessage(client, phone, "/wear_request_" + value, new byte[0]).await().getStatus().isSuccess();
                });
                break;
            default:
                throw new AssertionError("the watch sends no " + what);
        }
    }

    /** Puts the watch's unprocessed events (one event, serialized) under the key, as the watch app does. */
    private static void putFromWatch(String path, String key, String kind, int value, String date, long when) throws Exception {
        HashMap<String, Object> event = new HashMap<>();
        event.put(kind, value);
        event.put(date, when);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(Collections.singletonList(event)));
        }
        DataMap dataMap = new DataMap();
        dataMap.putByteArray(key, bytes.toByteArray());
        onWatch(() -> WearDataClient.putDataMapSync(RuntimeEnvironment.getApplication(), path, dataMap));
    }

    /** The watch's calls block, so they run off the main thread, as on a watch; fails when the call does. */
    private static void onWatch(Callable<Boolean> call) throws Exception {
        if (!Executors.newSingleThreadExecutor().submit(call).get()) {
            throw new AssertionError("the watch could not reach the phone");
        }
    }

    /** Prints what reached the watch from the phone since last printed: messages, data items put and the watch's items deleted. */
    private static void printWatch(PrintStream out) {
        synchronized (toWatch) {
            for (Intent intent : toWatch) {
                String path = intent.getStringExtra("com.google.android.gms.wearable.EXTRA_PATH");
                path = path != null ? path : intent.getData().getPath();
                boolean message = intent.getAction().endsWith("MESSAGE_RECEIVED");
                boolean deleted = !message && intent.getIntExtra("com.google.android.gms.wearable.EXTRA_TYPE", 0) == 2;
                if (deleted) {
                    out.println("  [watch] deleted " + path);
                } else if (!path.startsWith("/wear_")) {
                    out.println("  [watch] " + (message ? "message " : "data ") + path + " " + (message
                            ? decode(intent.getByteArrayExtra("com.google.android.gms.wearable.EXTRA_DATA"))
                            : describe(intent.getBundleExtra("com.google.android.gms.wearable.EXTRA_DATA"))));
                }
            }
            toWatch.clear();
        }
    }

    /** A message's data as the watch reads it: a number (4 bytes) or a serialized list. */
    private static String decode(byte[] data) {
        if (data == null || data.length == 4) {
            return data == null ? "" : String.valueOf(ByteBuffer.wrap(data).getInt());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return String.valueOf(in.readObject());
        } catch (Exception e) {
            return data.length + " bytes";
        }
    }

    private static String describe(Bundle data) {
        StringBuilder out = new StringBuilder("{");
        for (String key : new TreeSet<>(data.keySet())) {
            out.append(out.length() > 1 ? ", " : "").append(key).append('=').append(data.get(key));
        }
        return out.append('}').toString();
    }

    /** The watch app's listener: keeps each message and data change that reaches the watch. */
    public static class Watch extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            toWatch.add(intent);
            stopSelf();
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
