/*
 * Marker subtype of EventKind, declaring nothing beyond getEventCode.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface LoggedEvent extends EventKind {
}
