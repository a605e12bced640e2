/*
 * A keyless placeholder entry that implements EventKind without extending ListItem, so it uses
 * Object identity for equality. getEventCode returns 32.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.EventKind;

public class LoadingItem implements EventKind {
    private final String text;

    public LoadingItem() {
        text = "Loading...";
    }

    @Override
    public int getEventCode() {
        return 32;
    }
}
