// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated member names: the
// x-axis label settings the chart draws its x labels with.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM, BOTH_SIDED
    }

    private XLabelPosition position = XLabelPosition.TOP;
    private float textSize = f.a(10f);
    private int textColor = Color.BLACK;
    private int spaceBetweenLabels = 4;

    /** setPosition */
    public void a(XLabelPosition position) {
        this.position = position;
    }

    /** setCenterXLabelText */
    public void a(boolean center) {
    }

    /** setAvoidFirstLastClipping */
    public void b(boolean avoid) {
    }

    /** setTextSize, in dp */
    public void a(float size) {
        textSize = f.a(size);
    }

    /** setTextColor */
    public void a(int color) {
        textColor = color;
    }

    /** setSpaceBetweenLabels: how many labels are left out between two drawn ones. */
    public void b(int characters) {
        spaceBetweenLabels = characters;
    }

    public XLabelPosition getPosition() {
        return position;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
