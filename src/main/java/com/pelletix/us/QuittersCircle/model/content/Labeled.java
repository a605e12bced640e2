/*
 * Declares one method for anything that supplies a text label.
 */
package com.pelletix.us.QuittersCircle.model.content;

public interface Labeled {
    public String getLabel();
}
