/*
 * Marker subtype of EventKind; the activity, check-in, goal, journal and mood items implement it.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface RecordedEvent extends EventKind{
}
