/*
 * A list entry with a label, title, key, timestamp and count, all fixed by the constructor.
 * Equality uses only the key through ListItem. getEventCode always returns 20.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class LabelledItem extends ListItem implements RecordedEvent {
    private long timestamp = -1;
    private int count = -1;
    private String label;
    private String title;

    /**
     * priorityLabel fills label and priorityTitle fills title, and createdAt becomes the
     * timestamp, so the first two arguments must not be swapped.
     */
    public LabelledItem(String priorityLabel, String priorityTitle, String key, long createdAt, int count, String description) {
        this.timestamp = createdAt;
        this.key = key;
        this.count = count;
        this.title = priorityTitle;
        this.label = priorityLabel;
    }

    public String getLabel() {
        return label;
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

    public String getTitle() {
        return title;
    }

    @Override
    public int getEventCode() {
        return 20;
    }
}
