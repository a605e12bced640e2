// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated member names: the
// y-axis label settings.
package com.github.mikephil.charting.utils;

public class YLabels {

    public enum YLabelPosition {
        LEFT, RIGHT, BOTH_SIDED
    }

    private int labelCount = 6;
    private g formatter;
    private float textSize = f.a(10f);

    /** setLabelCount */
    public void b(int count) {
        labelCount = count;
    }

    /** setPosition */
    public void a(YLabelPosition position) {
    }

    /** setFormatter */
    public void a(g formatter) {
        this.formatter = formatter;
    }

    /** setTextSize, in dp */
    public void a(float size) {
        textSize = f.a(size);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public g getFormatter() {
        return formatter;
    }

    public float getTextSize() {
        return textSize;
    }
}
