// Stand-in for MPAndroidChart (chart renderer, not rebuilt): turns chart values (x index, y value)
// into pixels inside the chart's content rectangle. a(chart) takes the value ranges, b(chart) the
// content rectangle; f() is the x zoom (the stand-in does not zoom).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.a.c;

import java.util.ArrayList;

public class Transformer {

    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;
    private final RectF content = new RectF();

    /** prepareMatrixValuePx */
    public void a(com.github.mikephil.charting.charts.a_2 chart) {
        xRange = Math.max(1, chart.getXValCount());
        yMin = chart.getYChartMin();
        float range = chart.getYChartMax() - yMin;
        yRange = range > 0 ? range : 1f;
    }

    /** prepareMatrixOffset */
    public void b(com.github.mikephil.charting.charts.a_2 chart) {
        content.set(chart.getContentRect());
    }

    private float x(float value) {
        return content.left + value * content.width() / xRange;
    }

    private float y(float value) {
        return content.bottom - (value - yMin) * content.height() / yRange;
    }

    /** pointValuesToPixel: x,y pairs in place. */
    public void a(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = x(pts[i]);
            pts[i + 1] = y(pts[i + 1]);
        }
    }

    /** rectValueToPixel, in place. */
    public void a(RectF r) {
        r.set(x(r.left), y(r.top), x(r.right), y(r.bottom));
    }

    /** The pixel positions (x,y pairs) of the bar tops' centres, values scaled by phaseY. */
    public float[] a(ArrayList<c> entries, int dataSetIndex, com.github.mikephil.charting.a.a_2 data, float phaseY) {
        float[] pts = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            pts[2 * i] = entries.get(i).f() + 0.5f;
            pts[2 * i + 1] = entries.get(i).a() * phaseY;
        }
        a(pts);
        return pts;
    }

    /** getScaleX */
    public float f() {
        return 1f;
    }
}
