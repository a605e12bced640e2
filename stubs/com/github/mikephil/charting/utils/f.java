// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: its utilities
// (obfuscated name f); a(float) = convertDpToPixel.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class f {

    private f() {
    }

    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
