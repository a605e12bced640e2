/*
 * A list entry holding a name, key, timestamp and count, set once by the constructor and exposed
 * without setters. ListItem bases equals and hashCode on the key alone, so entries with equal keys
 * are equal. getEventCode always returns 25.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class CountedItem extends ListItem implements RecordedEvent {
    private long timestamp = -1;
    private int count = -1;
    private String name;

    public CountedItem(String eventName, String eventKey, long eventTimestamp, int eventCount, String eventCounter) {
        timestamp = eventTimestamp;
        key = eventKey;
        count = eventCount;
        name = eventName;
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

    public String getName() {
        return name;
    }

    @Override
    public int getEventCode() {
        return 25;
    }
}
