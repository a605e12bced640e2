// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: a bar data set
// (obfuscated name b_2) that keeps its entries, label, bar space and colours.
package com.github.mikephil.charting.a;

import android.graphics.Color;

import java.util.ArrayList;

public class b_2 {

    private final ArrayList<c> yVals;
    private final String label;
    private float barSpace = 0.15f;
    private int color = Color.rgb(140, 234, 255);
    private int barShadowColor = Color.rgb(215, 215, 215);
    private int highLightColor = Color.rgb(255, 187, 115);

    public b_2(ArrayList<c> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<c>() : yVals;
        this.label = label;
    }

    /** setBarSpacePercent: the gap between bars as a percentage of the bar slot. */
    public void a(float percent) {
        barSpace = percent / 100f;
    }

    /** getBarSpace: the gap as a fraction of the bar slot. */
    public float b() {
        return barSpace;
    }

    /** setColor */
    public void e(int color) {
        this.color = color;
    }

    /** setBarShadowColor */
    public void a(int color) {
        barShadowColor = color;
    }

    /** setHighLightColor */
    public void b(int color) {
        highLightColor = color;
    }

    /** getEntryCount */
    public int g() {
        return yVals.size();
    }

    /** getYVals */
    public ArrayList<c> h() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getBarShadowColor() {
        return barShadowColor;
    }

    public int getHighLightColor() {
        return highLightColor;
    }
}
