// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: the value
// selection listener (obfuscated name c): a(entry, dataSetIndex) = onValueSelected,
// a() = onNothingSelected.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.a.l;

public interface c {
    void a(l entry, int dataSetIndex);

    void a();
}
