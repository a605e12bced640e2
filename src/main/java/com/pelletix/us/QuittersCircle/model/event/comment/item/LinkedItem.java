/*
 * A list entry holding link text, a URL, a key, a timestamp and a count, set once in the
 * constructor. Equality is by key through ListItem. getEventCode always returns 19.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class LinkedItem extends ListItem implements RecordedEvent {
    private long timestamp = -1;
    private int count = -1;
    private String link;
    private String url;

    /**
     * linkText becomes link and linkUrl becomes url, in that argument order.
     */
    public LinkedItem(String linkText, String linkUrl, String linkKey, long linkTimestamp, int linkCount, String description) {
        timestamp = linkTimestamp;
        key = linkKey;
        count = linkCount;
        url = linkUrl;
        link = linkText;
    }

    public String getLink() {
        return link;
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

    public String getUrl() {
        return url;
    }

    @Override
    public int getEventCode() {
        return 19;
    }
}
