/*
 * A list entry holding a name, key, timestamp and count, set by the constructor. Equality is by
 * key through ListItem. It matches TimedCountItem except that getEventCode returns 22.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class TimedItem extends ListItem implements RecordedEvent {
    private long timestamp = -1;
    private int count = -1;
    private String name;

    public TimedItem(String eventName, String eventKey, long eventTimestamp, int eventCount, String description) {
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
        return 22;
    }
}
