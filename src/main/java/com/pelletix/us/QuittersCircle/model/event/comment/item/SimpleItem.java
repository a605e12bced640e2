/*
 * A list entry with a description, label, key, timestamp and count, fixed by the constructor. It
 * implements ReviewEvent. ListItem compares entries by key only, and getEventCode returns 9.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.ReviewEvent;

public class SimpleItem extends ListItem implements ReviewEvent {
    private long timestamp = -1;
    private int count = -1;
    private String label;
    private String description;

    /**
     * taskDescription fills description and taskLabel fills label, so the first two arguments must
     * stay in that order.
     */
    public SimpleItem(String taskDescription, String taskLabel, String taskKey, long createdAt, int count, String description) {
        this.timestamp = createdAt;
        this.key = taskKey;
        this.count = count;
        this.label = taskLabel;
        this.description = taskDescription;
    }

    public String getDescription() {
        return description;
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

    public String getLabel() {
        return label;
    }

    @Override
    public int getEventCode() {
        return 9;
    }
}
