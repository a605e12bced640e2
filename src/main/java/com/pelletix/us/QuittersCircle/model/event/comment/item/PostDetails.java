/*
 * Mutable holder for one post's display state: a title, subtitle, summary, note, styled Spanned
 * text, expanded and selected flags, and a list of child ItemText rows. Both flags start false.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import android.text.Spanned;

import java.util.ArrayList;

public class PostDetails {
    private String subtitle;
    private String title;
    private String summary;
    private String note;
    /**
     * Created with the object and never reassigned, so getChildren never returns null. Callers add
     * and remove child rows on this same list rather than replacing it.
     */
    private ArrayList<ItemText> children = new ArrayList<>();
    /**
     * Kept by reference; getSpanned returns exactly the object last given to setSpanned, or null
     * before any call.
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

    public void setPlaceholder(String placeholder) {
        // the value is not stored
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public ArrayList<ItemText> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }
}
