/*
 * Marker interface extending EventKind; it adds no methods of its own.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface CravingEvent extends EventKind {
}
