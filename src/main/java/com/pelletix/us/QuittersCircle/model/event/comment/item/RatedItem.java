/*
 * A list entry with a headline, title, summary, note, rating, key and timestamp, fixed by the
 * constructor. It implements ProgressEvent. Equality comes from the key through ListItem, and
 * getEventCode returns 4.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.ProgressEvent;

public class RatedItem extends ListItem implements ProgressEvent {
    private long timestamp = -1;
    private int rating = -1;
    private String title;
    private String note;
    private String summary;
    private String headline;

    /**
     * graspHeader fills headline and graspDescription fills title. graspSummary fills summary,
     * graspNote fills note, graspInstant becomes the timestamp and graspRating the rating, so the
     * argument order must match these positions.
     */
    public RatedItem(String graspHeader, String graspDescription, String graspKey, String graspSummary, long graspInstant, int graspRating, String description, String graspNote) {
        this.timestamp = graspInstant;
        this.key = graspKey;
        this.rating = graspRating;
        this.title = graspDescription;
        this.note = graspNote;
        this.summary = graspSummary;
        this.headline = graspHeader;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

    public int getRating() {
        return rating;
    }

    public String getKey() {
        return key;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getEventCode() {
        return 4;
    }
}
