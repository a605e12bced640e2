package com.pelletix.sharedresources;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.pelletix.wear.WearDataClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/** Class that handles communication between phone and wear for data events. */
public class WearDataSync {

    /** Converts a data path to the number of the action it stands for; 0 for unknown paths. */
    public static int pathToType(String path) {

        switch (path) {

            case "/wear_request_user_role":
                return 9;
            case "/user_type":
                return 1;
            case "/latest_mood":
                return 2;
            case "/wear_mood_events":
                return 3;
            case "/wear_smoke_events":
                return 4;
            case "/wear_request_smoke_total":
                return 5;
            case "/phone_report_smoke_total":
                return 6;
            case "/wear_request_supporters":
                return 7;
            case "/phone_report_supporters":
                return 8;
            default:
                return 0;
        }
    }

    /** Takes a byte array and returns an object from it. If it can't be deserialized, returns null. */
    private static Object deserialize(byte[] inBytes) {

        Object object = null;

        // Basic sanity checking on the byte[]
        if (inBytes == null || inBytes.length <= 0) return null;

        // Input objects
        ByteArrayInputStream bais = new ByteArrayInputStream(inBytes);
        ObjectInputStream ois = null;

        try {

            // Move bytes into an object
            ois = new ObjectInputStream(bais);
            object = ois.readObject();

        } catch (Exception e) {
            // returns null
        } finally {

            // Clean up.
            try { if (ois != null) ois.close(); } catch (IOException e) {}
            try { bais.close(); } catch (IOException e) {}
        }
        return object;
    }

    /** Takes a serializable and converts it to bytes for sending to phone/wear. */
    private static byte[] serialize(Serializable inSer) {

        // Output objects
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] outArr = null;

        try {

            // Move the serializable into byte array
            out = new ObjectOutputStream(baos);
            out.writeObject(inSer);
            outArr = baos.toByteArray();

        } catch (IOException ignored) {

        } finally {

            // Clean up.
            try { if (out != null) out.close(); } catch (IOException e) {}
            try { baos.close(); } catch (IOException e) {}
        }
        return outArr;
    }

    // ---------------------------
    // Converting Object Arrays
    // ---------------------------

    /** Turns an arrayList of supporters into a byte array to be sent to wear. */
    public static void sendSupporters(Context context, ArrayList<Supporter> list, int timeout,
            WearDataClient.ResultCallback callback) {

        // Build the output value as a byte array.
        ArrayList newList = new ArrayList<>();
        for (Supporter s : list) newList.add(s.toMap());

        // Send it out.
        byte[] value = serialize(newList);
        WearDataClient.broadcastMessageAsync(context, "process_list_of_supporters", "/phone_report_supporters",
                value, true, timeout, callback);
    }

    /** Reads the unprocessed mood events sent by wear out of the data map and deletes them there. */
    public static ArrayList<MoodEvent> loadUnprocessedMoodEvents(Context context, DataMap dataMap) {

        // Case where we need to get unprocessed mood events from wear.
        ArrayList<MoodEvent> events = new ArrayList<>();

        // Check to see if the key is contained.
        if (dataMap.containsKey("unprocessedWearMoodEvents")) {

            // Get the object and check its value and type.
            Object unprocessedEvents = deserialize(dataMap.getByteArray("unprocessedWearMoodEvents"));
            if (unprocessedEvents != null && ((ArrayList)unprocessedEvents).size() > 0) {

                for (HashMap<String, Object> moodMap : (ArrayList<HashMap<String, Object>>) unprocessedEvents) {

                    MoodEvent event = MoodEvent.fromMap(moodMap);
                    if (event != null)
                        events.add(event);
                }
            }
        }

        // Remove the key and delete the data at the path.
        dataMap.remove("unprocessedWearMoodEvents");
        WearDataClient.deleteDataMapAsync(context, "/wear_mood_events", -1, null);
        return events;
    }

    /** Reads the unprocessed smoke events sent by wear out of the data map and deletes them there. */
    public static ArrayList<SmokeEvent> loadUnprocessedSmokeEvents(Context context, DataMap dataMap) {

        // Case where we [should] need to get unprocessed smoke events from wear.
        ArrayList<SmokeEvent> events = new ArrayList<>();

        // Check to see if the key is contained.
        if (dataMap.containsKey("unprocessedWearSmokeEvents")) {

            // Get the object and check its value and type.
            Object unprocessedEvents = deserialize(dataMap.getByteArray("unprocessedWearSmokeEvents"));
            if (unprocessedEvents != null && ((ArrayList)unprocessedEvents).size() > 0) {

                for (HashMap<String, Object> smokeMap : (ArrayList<HashMap<String, Object>>) unprocessedEvents) {

                    SmokeEvent event = SmokeEvent.fromMap(smokeMap);
                    if (event != null)
                        events.add(event);
                }
            }
        }

        // Remove the key and delete the data at the path.
        dataMap.remove("unprocessedWearSmokeEvents");
        WearDataClient.deleteDataMapAsync(context, "/wear_smoke_events", -1, null);
        return events;
    }

    // ---------------------------
    // Converting Primitives/Ints
    // ---------------------------

    /** Sends over the user's role, turning the single int into two booleans. */
    public static void sendUserType(Context context, int type, int timeout, WearDataClient.ResultCallback callback) {

        // Build the DataMap and add the variables into it.
        DataMap dataMap = new DataMap();
        dataMap.putBoolean("isQuitter", type == 1 || type == 3);
        dataMap.putBoolean("isSupporter", type == 2 || type == 3);

        // Send it over.
        WearDataClient.putDataMapAsync(context, "/user_type", dataMap, timeout, callback);
    }

    /** Sends over the user's current mood values. */
    public static void sendLatestMood(Context context, MoodEventType mood, long moodDate, int timeout,
            WearDataClient.ResultCallback callback) {

        // Build the DataMap and add the variables into it.
        DataMap dataMap = new DataMap();
        dataMap.putInt("moodType", mood.value);
        dataMap.putLong("whenMoodSet", moodDate);

        // Send it over.
        WearDataClient.putDataMapAsync(context, "/latest_mood", dataMap, timeout, callback);
    }

    /** Sends over the most recent cigarette total information. */
    public static void sendSmokeTotal(Context context, int total, int timeout,
            WearDataClient.ResultCallback callback) {

        // Send it over the air.
        byte[] totalAsBytes = ByteBuffer.allocate(4).putInt(total).array();
        WearDataClient.broadcastMessageAsync(context, "process_daily_cigarette_total", "/phone_report_smoke_total",
                totalAsBytes, true, timeout, callback);
    }
}
