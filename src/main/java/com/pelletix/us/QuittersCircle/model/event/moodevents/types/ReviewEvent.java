/*
 * Empty subtype of EventKind that declares no further methods.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface ReviewEvent extends EventKind{
}
