/*
 * Mutable holder for one text row's display state: a summary, tag, label, styled Spanned text, and
 * expanded and selected flags. Both flags start false, and each state value has its own setter.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import android.text.Spanned;

public class ItemText {
    private String summary;
    private String tag;
    /**
     * Public and written by setLabel; there is no getter, so readers use the field directly.
     */
    public String label;
    /**
     * Kept by reference, so getSpanned returns the same object that was passed to setSpanned.
     */
    private Spanned spanned;
    private boolean expanded = false;
    private boolean selected = false;

    public String getSummary() {
        return summary;
    }

    public void setSpanned(Spanned spanned) {
        this.spanned = spanned;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNote(String note) {
        // the value is not stored
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setTitle(String reaction) {
        // the value is not stored
    }

    public boolean isSelected() {
        return selected;
    }
}
