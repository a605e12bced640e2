/*
 * Deprecated enum giving each phone-to-watch message constant a fixed string in path; the
 * constants cover routes starting with a slash and also data key and value names.
 */
package com.pelletix.sharedresources;

/** Constants for messages between phone and watch apps. */
@Deprecated
public enum WearMessage {
    IS_QUITTER_PATH("/is_quitter_path"),
    IS_NOT_QUITTER_PATH("/is_not_quitter_path"),

    MOOD_DATA_PATH("/mood_data_path"),
    MOOD_DATA_KEY("MOOD_DATA_KEY"),
    MOOD_VAL("MOOD_VAL"),
    MOOD_SINCE("MOOD_SINCE"),

    SMOKE_DATA_PATH("/smoke_data_path"),
    SMOKE_DATA_KEY("smoke_DATA_KEY"),
    SMOKE_NUM("SMOKE_NUM"),
    SMOKE_TIME("SMOKE_TIME");

    public final String path;

    WearMessage (String str) {

        path = str;
    }
}
