// Stand-in for MPAndroidChart (chart renderer, not rebuilt), old obfuscated names: bar chart data
// (obfuscated name a_2), the x labels and the data sets.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class a_2 {

    private final ArrayList<String> xVals;
    private final ArrayList<b_2> dataSets;

    public a_2(ArrayList<String> xVals, ArrayList<b_2> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<b_2>() : dataSets;
    }

    /** getDataSets */
    public ArrayList<b_2> j() {
        return dataSets;
    }

    /** getDataSetCount */
    public int c() {
        return dataSets.size();
    }

    /** getYValCount: the entries of all data sets. */
    public int h() {
        int count = 0;
        for (b_2 set : dataSets) {
            count += set.g();
        }
        return count;
    }

    /** getDataSetForEntry */
    public b_2 a(c entry) {
        for (b_2 set : dataSets) {
            if (set.h().contains(entry)) {
                return set;
            }
        }
        return null;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (b_2 set : dataSets) {
            for (c e : set.h()) {
                min = Math.min(min, e.a());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (b_2 set : dataSets) {
            for (c e : set.h()) {
                max = Math.max(max, e.a());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
