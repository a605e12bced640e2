// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: a bar data set
// (obfuscated name b_2) that keeps its entries, bar space and colour.
package com.github.mikephil.charting.a;

import android.graphics.Color;

import java.util.ArrayList;

public class b_2 {

    private final ArrayList<c> yVals;
    private float barSpace = 0.15f;
    private int color = Color.rgb(140, 234, 255);

    public b_2(ArrayList<c> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<c>() : yVals;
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

    /** setBarShadowColor: the stand-in draws no shadow. */
    public void a(int color) {
    }

    /** setHighLightColor: the stand-in draws no highlight. */
    public void b(int color) {
    }

    /** getEntryCount */
    public int g() {
        return yVals.size();
    }

    /** getYVals */
    public ArrayList<c> h() {
        return yVals;
    }

    public int getColor() {
        return color;
    }
}
