/*
 * A list entry carrying a title, subtitle, caption, styled Spannable, count, and created and
 * updated times, all fixed by the constructor. It implements CravingEvent. Equality comes from the
 * key through ListItem, and getEventCode returns 5.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import android.text.Spannable;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.CravingEvent;

public class SpannedItem extends ListItem implements CravingEvent {
    private long timestamp = -1;
    private int count = -1;
    private long updatedAt = -1;
    private String subtitle;
    private String caption;
    private Spannable spannable;
    private String title;

    /**
     * contentText fills title, contentDescription fills subtitle and the fourth argument fills
     * caption. The Spannable is stored by reference, so changes made to it later show through
     * getSpannable.
     */
    public SpannedItem(String contentDescription, String contentText, String contentKey, String description, long createdAt, int count, Spannable spannable, long updatedAt, String description1, String reason) {
        this.title = contentText;
        this.key = contentKey;
        this.timestamp = createdAt;
        this.count = count;
        this.spannable = spannable;
        this.updatedAt = updatedAt;
        this.caption = description;
        this.subtitle = contentDescription;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public String getKey() {
        return key;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getEventCode() {
        return 5;
    }
}
