/*
 * A list entry with a title, subtitle, score, key and creation time, fixed by the constructor. It
 * implements MilestoneEvent. Equality is by key through ListItem, and getEventCode returns 36.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.MilestoneEvent;

public class ScoredItem extends ListItem implements MilestoneEvent {
    private String title;
    private int score;
    private String subtitle;
    private long createdAt = -1;

    /**
     * points becomes title and goalTitle becomes subtitle, while goalValue is stored as the score.
     */
    public ScoredItem(String points, String description, String goalTitle, String goalKey, long createdAt, int goalValue) {
        this.subtitle = goalTitle;
        this.key = goalKey;
        this.createdAt = createdAt;
        this.title = points;
        this.score = goalValue;
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getKey() {
        return key;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public int getEventCode() {
        return 36;
    }
}
