/*
 * Root contract: any implementer reports its kind as an integer code.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface EventKind {
    int getEventCode();
}
