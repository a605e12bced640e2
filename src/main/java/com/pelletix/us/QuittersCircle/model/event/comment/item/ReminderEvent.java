/*
 * Holds a reminder as a list item with title, text, key, timestamp and count; text and timestamp
 * are final, so only the constructor sets them.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

public class ReminderEvent extends ListItem {
    private String title;
    private final String text;
    private final long timestamp;
    private int count;


    public ReminderEvent(String title, String text, String key, long timestamp, int count) {
        this.text = text;
        this.key = key;
        this.timestamp = timestamp;
        this.count = count;
        this.title = title;
    }

    /**
     * The class implements no event interface, so this overrides getEventCode as declared on
     * ListItem or its supertypes; it returns 7.
     */
    @Override public int getEventCode() {
        return 7;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {return timestamp;}

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }
}
