/*
 * Holds a journal entry as a list item: title, text, key, timestamp and count are stored by the
 * constructor and returned unchanged by the getters.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class JournalEvent extends ListItem implements RecordedEvent {
    private String title;
    private String text;
    private long timestamp = -1;
    private int count;

    public JournalEvent(String title, String text, String key, long timestamp, int count) {
        this.text = text;
        this.key = key;
        this.timestamp = timestamp;
        this.count = count;
        this.title = title;
    }
    /**
     * Fixed code 34; GoalEvent has the same fields, so this value alone separates the two kinds.
     */
    @Override public int getEventCode() {
        return 34;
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
