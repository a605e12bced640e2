/*
 * Empty extension of EventKind; implementers only need getEventCode.
 */
package com.pelletix.us.QuittersCircle.model.event.moodevents.types;

public interface ProgressEvent extends EventKind {
}
