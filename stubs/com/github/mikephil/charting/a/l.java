// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: an entry
// (obfuscated name l) with its value, a(), and its x index, f().
package com.github.mikephil.charting.a;

public class l {

    private final float val;
    private final int xIndex;

    public l(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** getVal */
    public float a() {
        return val;
    }

    /** getXIndex */
    public int f() {
        return xIndex;
    }
}
