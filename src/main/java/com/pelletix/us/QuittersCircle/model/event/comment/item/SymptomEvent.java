/*
 * Holds a symptom entry as a list item that implements MilestoneEvent rather than RecordedEvent.
 * Title, subtitle, note, key, timestamp and count are set in the constructor and read back through
 * getters.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.MilestoneEvent;

public class SymptomEvent extends ListItem implements MilestoneEvent {
    private String title;
    private String note, subtitle;
    private long timestamp = -1;
    private int count;

    /**
     * subtitle is the second parameter and note the sixth, so callers must pass them in that
     * order.
     */
    public SymptomEvent(String title, String subtitle, String key, long timestamp, int count, String note, boolean favored, boolean reported) {
        this.subtitle = subtitle;
        this.key = key;
        this.timestamp = timestamp;
        this.note = note;
        this.count = count;
        this.title = title;
    }

    @Override public int getEventCode() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {return subtitle;}

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public String getNote() {
        return note;
    }
}
