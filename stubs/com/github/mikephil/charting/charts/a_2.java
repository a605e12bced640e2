// Stand-in for MPAndroidChart's bar chart (chart renderer, not rebuilt), old obfuscated names
// (charts.a_2). A plain View that keeps the data, the x and y label settings and the other
// settings it is given, and draws the bars, x labels and values into its canvas (getCanvas()).
// The drawing steps are the hooks the app's subclass overrides: h() sets the offsets, y() the
// content rectangle af, c() draws the bars, e() the values, m() anything more; ah turns values into
// pixels. No zoom or touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.a.b_2;
import com.github.mikephil.charting.a.c;
import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.github.mikephil.charting.utils.f;
import com.github.mikephil.charting.utils.g;

import java.util.ArrayList;

public class a_2 extends View {

    /** Offsets of the content from the left, top, right and bottom edge, in pixels. */
    protected float B = f.a(12);
    protected float C = f.a(12);
    protected float D = f.a(12);
    protected float E = f.a(12);
    /** The data. */
    protected com.github.mikephil.charting.a.a_2 F;
    /** The canvas the chart draws into. */
    protected Canvas G;
    /** The value formatter. */
    protected g A;
    /** Whether the unit z is appended to drawn values. */
    protected boolean V;
    protected String z = "";
    /** Whether values are drawn. */
    protected boolean ac = true;
    /** Values are drawn only while there are fewer entries than this. */
    protected int d = 100;
    /** Animation phase in x; 1 = all entries. */
    protected float ap = 1f;
    /** Whether the chart logs. */
    protected boolean y;
    /** The content rectangle. */
    protected RectF af = new RectF();
    /** Values to pixels. */
    protected Transformer ah = new Transformer();

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap drawBitmap;
    private String noDataText = "No chart data available.";
    private boolean drawValueAboveBar = true;
    private boolean drawXLabels = true;
    private boolean drawYLabels = true;
    private boolean drawGridBackground = true;
    private boolean drawHorizontalGrid = true;
    private boolean drawBorder = true;
    private boolean customYRange;
    private float yChartMin;
    private float yChartMax;

    public a_2(Context context) {
        super(context);
        init();
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(f.a(9f));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(f.a(12f));
        infoPaint.setColor(Color.rgb(247, 189, 51));
    }

    // ---- data and settings

    public void setData(com.github.mikephil.charting.a.a_2 data) {
        F = data;
        calcMinMax();
        invalidate();
    }

    /** clear: removes the data. */
    public void G() {
        F = null;
        invalidate();
    }

    /** notifyDataSetChanged: takes the data's range again and redraws. */
    public void w() {
        calcMinMax();
        invalidate();
    }

    /** setYRange */
    public void a(float minY, float maxY, boolean invalidate) {
        customYRange = true;
        yChartMin = minY;
        yChartMax = maxY;
        if (invalidate) {
            invalidate();
        }
    }

    private void calcMinMax() {
        if (customYRange || F == null) {
            return;
        }
        yChartMin = Math.min(0f, F.getYMin());
        yChartMax = F.getYMax() + Math.abs(F.getYMax() - yChartMin) * 0.15f;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String text) {
    }

    public void setOnChartValueSelectedListener(com.github.mikephil.charting.b.c listener) {
    }

    public void setDrawYValues(boolean enabled) {
        ac = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        d = count;
    }

    public void set3DEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawXLabels(boolean enabled) {
        drawXLabels = enabled;
    }

    public void setDrawYLabels(boolean enabled) {
        drawYLabels = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setValueTextSize(float size) {
        valuePaint.setTextSize(f.a(size));
    }

    public void setValueFormatter(g formatter) {
        A = formatter;
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
    }

    public void setDrawLegend(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public com.github.mikephil.charting.a.a_2 getData() {
        return F;
    }

    public int getXValCount() {
        return F == null ? 0 : F.getXVals().size();
    }

    public float getYChartMin() {
        return yChartMin;
    }

    public float getYChartMax() {
        return yChartMax;
    }

    public RectF getContentRect() {
        return af;
    }

    public Canvas getCanvas() {
        return G;
    }

    // ---- positions

    /** getBarBounds: the bar of the entry, in pixels. */
    public RectF a(c e) {
        b_2 set = F == null ? null : F.a(e);
        if (set == null) {
            return null;
        }
        float space = set.b();
        float val = e.a();
        RectF bounds = new RectF(e.f() + space / 2f, val >= 0 ? val : 0, e.f() + 1f - space / 2f, val <= 0 ? val : 0);
        ah.a(bounds);
        return bounds;
    }

    /** getPosition: the pixel position of the entry's value, over the middle of its bar. */
    public PointF a(l e) {
        float[] pts = {e.f() + 0.5f, e.a()};
        ah.a(pts);
        return new PointF(pts[0], pts[1]);
    }

    /** The offset of a positive value's label from the bar top (inverted: of a negative one). */
    protected float b(boolean inverted) {
        float textHeight = valuePaint.getTextSize();
        float offset = drawValueAboveBar ? -f.a(4.5f) : textHeight + f.a(3.5f);
        return inverted ? -offset - textHeight : offset;
    }

    /** The offset of a negative value's label from the bar end (inverted: of a positive one). */
    protected float c(boolean inverted) {
        float textHeight = valuePaint.getTextSize();
        float offset = drawValueAboveBar ? textHeight + f.a(3.5f) : -f.a(4.5f);
        return inverted ? -offset - textHeight : offset;
    }

    /** isOffContentRight */
    protected boolean b(float x) {
        return x > af.right;
    }

    /** isOffContentLeft */
    protected boolean c(float x) {
        return x < af.left;
    }

    /** isOffContentTop */
    protected boolean d(float y) {
        return y < af.top;
    }

    /** isOffContentBottom */
    protected boolean e(float y) {
        return y > af.bottom;
    }

    // ---- drawing

    /** prepareContentRect: the content rectangle from the view size and the offsets. */
    protected void y() {
        af.set(B, C, getWidth() - D, getHeight() - E);
    }

    /** calculateOffsets: the offsets B, C, D and E stay as they are set here. */
    protected void h() {
    }

    /** The content rectangle and the transformer, kept in step with the view size and the data. */
    private void prepareMatrix() {
        y();
        ah.a(this);
        ah.b(this);
    }

    /** drawData: the bars. */
    protected void c() {
        for (b_2 set : F.j()) {
            barPaint.setColor(set.getColor());
            ArrayList<c> entries = set.h();
            for (int i = 0; i < set.g() * ap; i++) {
                RectF bar = a(entries.get(i));
                if (bar != null) {
                    G.drawRect(bar, barPaint);
                }
            }
        }
    }

    /** drawValues: the value labels over the bars. */
    protected void e() {
        if (!ac || F.h() >= d * ah.f()) {
            return;
        }
        ArrayList<b_2> sets = F.j();
        for (int i = 0; i < sets.size(); i++) {
            ArrayList<c> entries = sets.get(i).h();
            float[] positions = ah.a(entries, i, F, 1f);
            for (int j = 0; j < positions.length * ap; j += 2) {
                if (b(positions[j])) {
                    break;
                }
                if (c(positions[j]) || d(positions[j + 1]) || e(positions[j + 1])) {
                    continue;
                }
                float val = entries.get(j / 2).a();
                String text = A != null ? A.a(val) : String.valueOf(val);
                if (V) {
                    text = text + z;
                }
                G.drawText(text, positions[j], positions[j + 1] + (val >= 0 ? b(false) : c(false)), valuePaint);
            }
        }
    }

    /** drawAdditional: nothing more here; subclasses draw over the chart. */
    protected void m() {
    }

    private void drawGrid() {
        if (drawGridBackground) {
            G.drawRect(af, gridBackgroundPaint);
        }
        int count = Math.max(1, yLabels.getLabelCount());
        float step = (yChartMax - yChartMin) / count;
        for (int k = 0; k <= count; k++) {
            float[] pt = {0f, yChartMin + k * step};
            ah.a(pt);
            if (drawHorizontalGrid) {
                G.drawLine(af.left, pt[1], af.right, pt[1], gridPaint);
            }
            if (drawYLabels) {
                float value = yChartMin + k * step;
                String text = yLabels.getFormatter() != null ? yLabels.getFormatter().a(value) : String.valueOf(value);
                labelPaint.setTextSize(yLabels.getTextSize());
                labelPaint.setColor(Color.BLACK);
                G.drawText(text, af.left / 2f, pt[1], labelPaint);
            }
        }
        if (drawBorder) {
            G.drawRect(af, gridPaint);
        }
    }

    private void drawXLabels() {
        labelPaint.setTextSize(xLabels.getTextSize());
        labelPaint.setColor(xLabels.getTextColor());
        ArrayList<String> labels = F.getXVals();
        float baseline = xLabels.getPosition() == XLabels.XLabelPosition.TOP
                ? af.top - f.a(4f) : af.bottom + xLabels.getTextSize() + f.a(4f);
        for (int i = 0; i < labels.size(); i += xLabels.getSpaceBetweenLabels() + 1) {
            float[] pt = {i + 0.5f, 0f};
            ah.a(pt);
            G.drawText(labels.get(i), pt[0], baseline, labelPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (F == null || F.h() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        if (drawBitmap == null || drawBitmap.getWidth() != getWidth() || drawBitmap.getHeight() != getHeight()) {
            drawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            G = new Canvas(drawBitmap);
        }
        drawBitmap.eraseColor(Color.TRANSPARENT);
        h();
        prepareMatrix();
        drawGrid();
        c();
        if (drawXLabels) {
            drawXLabels();
        }
        e();
        m();
        canvas.drawBitmap(drawBitmap, 0f, 0f, null);
    }
}
