package com.pelletix.sharedresources;

/**
 * Values instantiating the enum type to be used to communicate mood event types between phone and
 * wear. They are used as the 'id' of the moodType value of each mood event.
 */
public enum MoodEventType {
    GOOD(0),
    OKAY(1),
    BAD(2);

    // Integer identifier of this mood type, used when the mood is written to parcels and maps.
    public final int value;

    /** Constructor assigning the integer identifier. */
    MoodEventType(int val) {

        value = val;
    }

    /** Get a MoodEventType enum value associated with this int. */
    public static MoodEventType fromValue(int val) {

        switch (val) {

            case 0:
                return GOOD;
            case 1:
                return OKAY;
            case 2:
                return BAD;
        }
        return null;
    }
}
