/*
 * A list entry holding a marker, text, key, timestamp and count, fixed by the constructor.
 * ListItem compares entries by key only. getEventCode always returns 21.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class MarkedItem extends ListItem implements RecordedEvent {
    private long timestamp = -1;
    private int count = -1;
    private String text;
    private String marker;

    /**
     * valueName fills marker and valueDescription fills text, so the first argument is the marker
     * and the second is the text.
     */
    public MarkedItem(String valueName, String valueDescription, String valueKey, long valueTimestamp, int valueCount, String description) {
        timestamp = valueTimestamp;
        key = valueKey;
        count = valueCount;
        text = valueDescription;
        marker = valueName;
    }

    public String getMarker() {
        return marker;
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

    public String getText() {
        return text;
    }

    @Override
    public int getEventCode() {
        return 21;
    }
}
