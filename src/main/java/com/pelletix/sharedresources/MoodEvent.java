package com.pelletix.sharedresources;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.UnknownFormatConversionException;

/** Data structure for relaying the critical data about a mood event between phone and wear. */
public class MoodEvent implements Parcelable {
    public final MoodEventType mood;
    public final long date;

    protected MoodEvent(Parcel in) {
        // Try and uninstantiate the mood_type from the input. If failure, just set it to good.
        MoodEventType type = MoodEventType.fromValue(in.readInt());
        mood = type == null ? MoodEventType.GOOD : type;
        date = in.readLong();
    }

    /** Constructor used to create a MoodEvent from its map form; throws if the format is off. */
    private MoodEvent(HashMap<String, Object> map) {
        if (!map.containsKey(moodTypeKey) || !map.containsKey(moodDateKey)
                || !(map.get(moodTypeKey) instanceof Integer) || !(map.get(moodDateKey) instanceof Long))
            throw new UnknownFormatConversionException("Mood map data is using an unrecognized data format.");

        // Uninstantiate the mood_type from the input, it should always be fine.
        MoodEventType type = MoodEventType.fromValue((int)map.get(moodTypeKey));
        if (type == null) throw new UnknownFormatConversionException("Mood map data is using an unrecognized data format.");
        mood = type;
        date = (long)map.get(moodDateKey);
    }

    public static final Creator<MoodEvent> CREATOR = new Creator<MoodEvent>() {
        @Override
        public MoodEvent createFromParcel(Parcel in) {
            return new MoodEvent(in);
        }

        @Override
        public MoodEvent[] newArray(int size) {
            return new MoodEvent[size];
        }
    };

    /** Helper function to get a mood this way. If the format is off on map, return null. */
    public static MoodEvent fromMap(HashMap<String, Object> map) {
        try {
            return new MoodEvent(map);
        } catch (UnknownFormatConversionException e) {
            return null;
        }
    }

    /* Trivial but critical implementations to support being a Parcelable */
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mood.value);
        parcel.writeLong(date);
    }

    // ----- WEAR CONTANTS -----
    private static String moodTypeKey = "MoodType";
    private static String moodDateKey = "MoodDate";
}
