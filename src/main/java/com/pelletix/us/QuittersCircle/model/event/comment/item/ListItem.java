package com.pelletix.us.QuittersCircle.model.event.comment.item;

import com.pelletix.us.QuittersCircle.model.event.moodevents.types.EventKind;

public abstract class ListItem implements EventKind {
    protected String key;

    /* Query is the object to be compared with the list item.
    * Items are equal when their keys are equal.
    */
    @Override
    public boolean equals(Object query) {
        // Items of any subclass are equal when their keys match. The argument's key must not be
        // null.
        return query instanceof ListItem
                && ((ListItem) query).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
