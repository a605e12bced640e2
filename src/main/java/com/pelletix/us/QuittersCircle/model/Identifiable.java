package com.pelletix.us.QuittersCircle.model;

/**
 * Represents an entity that may be uniquely identified by a String
 */
public interface Identifiable {

    /**
     * Get the String that identifies the entity
     *
     * @return the identifier
     */
    String getId();
}
