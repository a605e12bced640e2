/*
 * Holds a filter's string value, which starts null, and an on/off flag, which starts false; both
 * can be set at any time.
 */
package com.pelletix.us.QuittersCircle.model.content;

public class ContentFilter {

    private String value = null;
    private Boolean enabled = false;
    public String getValue() {
        return value;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
