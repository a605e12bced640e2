package com.pelletix.sharedresources;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.UnknownFormatConversionException;

/** Data structure for relaying the critical data about a smoke event between phone and wear. */
public class SmokeEvent implements Parcelable {
    public final int delta;
    public final long date;

    protected SmokeEvent(Parcel in) {
        delta = in.readInt();
        date = in.readLong();
    }

    /** Constructor used to create a SmokeEvent from its map form; throws if the format is off. */
    private SmokeEvent(HashMap<String, Object> map) {
        if (!map.containsKey(smokeDeltaKey) || !map.containsKey(smokeDateKey)
                || !(map.get(smokeDeltaKey) instanceof Integer) || !(map.get(smokeDateKey) instanceof Long))
            throw new UnknownFormatConversionException("Smoke event map data is using an unrecognized data format.");

        // Uninstantiate the smoke quantity from the input, it should always be fine.
        delta = (int)map.get(smokeDeltaKey);
        date = (long)map.get(smokeDateKey);
    }

    public static final Creator<SmokeEvent> CREATOR = new Creator<SmokeEvent>() {
        @Override
        public SmokeEvent createFromParcel(Parcel in) {
            return new SmokeEvent(in);
        }

        @Override
        public SmokeEvent[] newArray(int size) {
            return new SmokeEvent[size];
        }
    };

    /** Helper function to get a smoke event this way. If the format is off on map, return null. */
    public static SmokeEvent fromMap(HashMap<String, Object> map) {
        try {
            return new SmokeEvent(map);
        } catch (UnknownFormatConversionException e) {
            return null;
        }
    }

    /* Trivial but critical implementations to support being a Parcelable */
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(delta);
        parcel.writeLong(date);
    }

    // ----- WEAR CONTANTS -----
    private static String smokeDeltaKey = "SmokeDelta";
    private static String smokeDateKey = "SmokeDate";
}
