/*
 * A list entry with a title, subtitle, count, key and creation time, fixed by the constructor.
 * ListItem compares entries by key only, and getEventCode always returns 18.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class TitledItem extends ListItem implements RecordedEvent {
    private long createdAt = -1;
    private int count = -1;
    private String subtitle;
    private String title;

    /**
     * goalValue becomes title and goalTitle becomes subtitle, the reverse of what the names
     * suggest, so the argument order matters.
     */
    public TitledItem(String goalTitle, String goalValue, String goalKey, long createdAt, int count, String description) {
        this.createdAt = createdAt;
        this.key = goalKey;
        this.count = count;
        this.title = goalValue;
        this.subtitle = goalTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getEventCode() {
        return 18;
    }
}
