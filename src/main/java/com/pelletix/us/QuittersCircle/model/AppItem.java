/*
 * A plain holder pairing a Drawable icon with a text label; both start null and are set and read
 * independently.
 */
package com.pelletix.us.QuittersCircle.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    private Drawable icon;
    private String label;

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String packageLabel) {
        this.label = packageLabel;
    }
}
