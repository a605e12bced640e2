/*
 * Holds a mood entry as a list item: a label, a note, a MoodEventType, a timestamp and an
 * intensity are set in the constructor and exposed through getters, with 16 as its event code.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class MoodEvent extends ListItem implements RecordedEvent {
    private MoodEventType moodType;
    private String label, note;
    private long timestamp = -1;
    /**
     * Intensity is stored exactly as passed; no range is checked here.
     */
    private int intensity = -1;

    /**
     * The argument order differs from the field order: label, note, key, moodType, timestamp,
     * intensity.
     */
    public MoodEvent(String label, String note, String key, MoodEventType moodType, long timestamp, int intensity, String iconKey) {
        this.timestamp = timestamp;
        this.key = key;
        this.intensity = intensity;
        this.note = note;
        this.moodType = moodType;
        this.label = label;
    }

    @Override
    public int getEventCode() {
        return 16;
    }

    public String getLabel() {
        return label;
    }

    public MoodEventType getMoodType() {
        return moodType;
    }

    public int getIntensity() {
        return intensity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public String getNote() {
        return note;
    }
}
