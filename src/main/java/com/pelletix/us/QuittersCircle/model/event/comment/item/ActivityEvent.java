/*
 * Holds an activity entry as a list item: the constructor fills title, text, key, timestamp and
 * count, and the getters only read them back.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class ActivityEvent extends ListItem implements RecordedEvent {
    private String title;
    private String text;
    private long timestamp = -1;
    private int count = -1;


    public ActivityEvent(String title, String text, String key, long timestamp, int count, String iconKey) {
        this.timestamp = timestamp;
        // key is a field inherited from ListItem, so it is assigned here rather than declared in
        // this class.
        this.key = key;
        this.count = count;
        this.text = text;
        this.title = title;
    }

    /**
     * Returns the fixed code 8; each item class shown alongside it returns its own distinct
     * constant.
     */
    @Override public int getEventCode() {
        return 8;
    }

    public String getTitle() {
        return title;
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
