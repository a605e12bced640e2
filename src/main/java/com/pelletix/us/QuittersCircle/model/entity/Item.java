/*
 * Marker for entities identified by a String id; it adds no members.
 */
package com.pelletix.us.QuittersCircle.model.entity;

import com.pelletix.us.QuittersCircle.model.Identifiable;

public interface Item extends Identifiable {
}
