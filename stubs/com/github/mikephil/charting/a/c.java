// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: a bar entry
// (obfuscated name c), one bar's value at an x index.
package com.github.mikephil.charting.a;

public class c extends l {

    public c(float val, int xIndex) {
        super(val, xIndex);
    }
}
