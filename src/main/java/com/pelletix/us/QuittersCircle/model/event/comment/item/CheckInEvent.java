/*
 * Holds a check-in entry as a list item: text, key, timestamp and count are set once in the
 * constructor and exposed through getters.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class CheckInEvent extends ListItem implements RecordedEvent {
    private String text;
    private long timestamp = -1;
    private int count = -1;

    public CheckInEvent(String text, String key, long timestamp, int count, String iconKey) {
        this.timestamp = timestamp;
        this.key = key;
        this.count = count;
        this.text = text;
    }
    /**
     * Returns the fixed code 24, distinct from the codes of the other item classes shown here.
     */
    @Override public int getEventCode() {
        return 24;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
