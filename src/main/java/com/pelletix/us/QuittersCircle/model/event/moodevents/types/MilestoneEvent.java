/*
 * Marker subtype of EventKind with no members; SymptomEvent implements it.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface MilestoneEvent extends EventKind {
}
