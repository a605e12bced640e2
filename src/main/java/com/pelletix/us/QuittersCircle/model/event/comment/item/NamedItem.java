/*
 * A list entry with a title, subtitle, caption, rank, key and timestamp. The caption is final and
 * the other fields have no setters. Equality is by key through ListItem, and getEventCode returns
 * 33.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.MilestoneEvent;

public class NamedItem extends ListItem implements MilestoneEvent {
    private String title;
    private int rank;
    private final String caption;
    private String subtitle;
    private long timestamp = -1;

    /**
     * Arguments land in differently named fields. rankInfo becomes subtitle, level becomes title,
     * flag becomes the key, flaggedOn becomes the timestamp and rankPosition becomes the rank.
     */
    public NamedItem(String rankInfo, String caption, String level, String flag, long flaggedOn, int rankPosition, String description) {
        this.title = level;
        this.key = flag;
        this.timestamp = flaggedOn;
        this.subtitle = rankInfo;
        this.caption = caption;
        this.rank = rankPosition;
    }

    public int getRank() {
        return rank;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getEventCode() {
        return 33;
    }
}
