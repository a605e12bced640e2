// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: the value
// formatter (obfuscated name g); a(float) = getFormattedValue.
package com.github.mikephil.charting.utils;

public interface g {
    String a(float value);
}
