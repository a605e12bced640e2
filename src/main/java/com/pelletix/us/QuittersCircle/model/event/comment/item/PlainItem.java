/*
 * A list entry identified solely by the key it is given, which ListItem uses for equals and
 * hashCode. getEventCode returns 17.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.RecordedEvent;

public class PlainItem extends ListItem implements RecordedEvent {

    public PlainItem(String description, String key, long createdDate, int count,
                     String reason) {
        this.key = key;
    }

    @Override
    public int getEventCode() {
        return 17;
    }
}
