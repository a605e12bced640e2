/*
 * A read-only list entry carrying headline, owner, summary, label, note, code, count and created
 * and updated times, all set by the constructor. Equality comes from the key through ListItem.
 * getEventCode always returns 6.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.LoggedEvent;

public class DetailedItem extends ListItem implements LoggedEvent {
    private String owner;
    private String code;
    private String note;
    private int count = -1;
    private String label;
    private long createdAt = -1;
    private long updatedAt = -1;
    private String headline;
    private String summary;

    /**
     * Parameter names differ from the fields they fill. giftHeader goes to headline,
     * giftDescription to owner, giftSummary to summary, giftValue to label, giftNote to note and
     * giftCode to code, so callers must follow this argument order.
     */
    public DetailedItem(String giftHeader, String giftDescription, String giftKey, String giftSummary, long createdAt, int count, String giftValue, String giftNote, long updatedAt, String description, String giftCode) {
        this.owner = giftDescription;
        this.key = giftKey;
        this.createdAt = createdAt;
        this.label = giftValue;
        this.count = count;
        this.note = giftNote;
        this.updatedAt = updatedAt;
        this.code = giftCode;
        this.summary = giftSummary;
        this.headline = giftHeader;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

    public String getCode() {
        return code;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getOwner() {
        return owner;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int getEventCode() {
        return 6;
    }
}
