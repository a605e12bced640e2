/*
 * Holds a goal entry as a list item with title, text, key, timestamp and count, all set in the
 * constructor and read through getters.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class GoalEvent extends ListItem implements RecordedEvent {
    private String title;
    private String text;
    private long timestamp = -1;
    private int count;

    public GoalEvent(String title, String unusedText, String text, String key, long timestamp, int count) {
        this.text = text;
        this.key = key;
        this.timestamp = timestamp;
        this.count = count;
        this.title = title;
    }
    /**
     * Returns the fixed code 35; JournalEvent carries the same fields and returns 34, so this code
     * is what tells the two apart.
     */
    @Override public int getEventCode() {
        return 35;
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
