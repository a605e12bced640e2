/*
 * Bar chart view, built on the charting library's bar chart, that adds its own decorations. These
 * are a shaded band above each positive bar, value labels for positive bars only, a faint divider
 * after every bar with today's bar highlighted, horizontal goal lines across the days each goal
 * covers, and an axis line. Callers supply one Day per bar through setDays and the goals through
 * setGoals. m walks the entries in order and reads days by the same index, so days must have at
 * least as many elements as there are bars drawn. drawGoalLines carries goalIndex and goalStartX
 * across that walk, and m resets goalIndex at the start of each pass.
 */
package com.pelletix.us.QuittersCircle.model.event.mood2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b_2;
import com.github.mikephil.charting.a.c;
import com.github.mikephil.charting.utils.f;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.tracking.Day;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bar chart that draws smoke count regions, day markers and goal lines
 */
public class GradientBarChart extends com.github.mikephil.charting.charts.a_2 {

    /**
     * Reused for each bar during m; after the loop it holds the last bar's bounds, which
     * drawAxisLine reads.
     */
    private final RectF barRect = new RectF();
    private List<Day> days = null;
    private List<GoalEvent> goals = null;
    private RectF smokeRect = new RectF();
    private Paint smokeRegionPaint = null;
    private Paint goalPaint = null;
    /**
     * -1 means no goal span is open; set to a bar's left edge when a span starts.
     */
    private float goalStartX = -1;
    /**
     * Makes h run its setup once, until reset clears the flag.
     */
    private boolean matricesPrepared = false;
    /**
     * Goals are consumed in list order, one per closed span, so their order must match the order
     * their spans appear across the days.
     */
    private int goalIndex = 0;


    private Paint labelPaint;

    public GradientBarChart(Context context) {
        super(context);
        initPaints();
    }

    public GradientBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GradientBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // initialize paints
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.BLACK);

        smokeRegionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smokeRegionPaint.setStyle(Paint.Style.FILL);
        smokeRegionPaint.setColor(ContextCompat.getColor(getContext(), R.color.barchart_smoke_count_region_color));
        smokeRegionPaint.setDither(true);

        goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goalPaint.setStyle(Paint.Style.STROKE);
        goalPaint.setStrokeWidth(8.0f);
        goalPaint.setColor(ContextCompat.getColor(getContext(), R.color.teal));
        goalPaint.setDither(true);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.barchart_smoke_count_label_color));
        labelPaint.setTextSize(f.a(9f));
    }

    private void drawAxisLine() {
        float leftx = B;
        // Top and bottom are both the last bar's bottom edge, because m forces barRect.top to 0,
        // which makes the line horizontal.
        float topy = (float) barRect.height();
        float rightx = getWidth() - D;
        float bottomy = (float) barRect.height();
        Paint paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.barchart_x_axis_divider_line));
        getCanvas().drawLine(leftx, topy, rightx, bottomy, paint);
    }

    private RectF labelRectAbove(final RectF barBounds) {
        RectF labelRect = new RectF();
        labelRect.left = barBounds.left;
        // A 48-pixel band ending at the bar top; for example, a bar top at 300 gives a band from
        // 252 to 300.
        labelRect.top = barBounds.top - 48;
        labelRect.right = barBounds.right;
        labelRect.bottom = barBounds.top;
        return labelRect;
    }

    private void drawDayMarker(final RectF barBounds, final Day day) {
        float leftx = barBounds.right;
        float topy = 0;
        float rightx = barBounds.right;
        float bottomy = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.barchart_x_axis_divider_line));
        // Alpha 60 out of 255 keeps the divider faint.
        paint.setAlpha(60);
        paint.setDither(true);
        getCanvas().drawLine(leftx, topy, rightx, bottomy, paint);

        Calendar calendar = DateUtils.getNowCalendar();
        calendar.setTimeInMillis(day.getStartOfDay());

        // highlight the bar if this is "today"
        Calendar now = DateUtils.getNowCalendar();
        // A bar counts as today when the day of month matches and both times fall in the same
        // month.
        if (now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && DateUtils.isSameMonth(now.getTimeInMillis(), calendar.getTimeInMillis())) {
            RectF marker = new RectF();
            // Starts 5 pixels left of the bar so the highlight slightly overlaps the gap before
            // it.
            marker.left = barBounds.left - 5;
            marker.right = barBounds.right;
            marker.top = af.bottom;
            marker.bottom = (float) getHeight();

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2.0f);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.purple_button_inactive));
            paint.setDither(true);
            getCanvas().drawRect(marker, paint);
        }
    }

    private void drawValueLabel(float val, float x, float y) {
        String text = A.a(val);
        if (V) {
            text = text + z;
            G.drawText(text, x, y, labelPaint);
        } else {
            G.drawText(text, x, y, labelPaint);
        }
    }

    private void drawGoalLines(final RectF barBounds, final Day day) {
        // Returns when there are no goals left to draw, and rating 3 days neither open nor close a
        // span; goals must be non-null by this point.
        if (goals.isEmpty() || goalIndex >= goals.size() || day.getRating() == 3) {
            return;
        }

        // Ratings 0 and 4 open a span at this bar's left edge.
        if (day.getRating() == 0 || day.getRating() == 4) {
            goalStartX = barBounds.left;
        }

        int temporaryRating = -1;
        long endDayOfMonth = DateUtils.endOfMonth(day.getStartOfDay());
        // On the last day of a month, if the current goal ends after that month, the rating is
        // forced to 2 so the span closes at the month boundary; for example, a goal ending in the
        // middle of the next month draws one segment up to this bar.
        if (DateUtils.endOfDay(day.getStartOfDay()) == endDayOfMonth && DateUtils.endOfDay(goals.get(goalIndex).getEndDate()) > endDayOfMonth) {
            temporaryRating = day.getRating();
            day.setRating(2);
        }

        if (day.getRating() == 2 || day.getRating() == 4) {
            // Restores the original rating so the Day object is left unchanged after drawing.
            if (temporaryRating != -1 && temporaryRating != 3) {
                day.setRating(temporaryRating);
            }
            // A span that closes with no recorded start began before the first drawn bar, so it is
            // drawn from x 0.
            if (goalStartX == -1) {
                goalStartX = 0;
            }
            float goal[] = new float[4];
            // The goal value fills both y slots (1 and 3); the x slots stay 0 because the line's x
            // positions come from goalStartX and the bar's right edge.
            goal[1] = goals.get(goalIndex).getGoalValue();
            goal[3] = goals.get(goalIndex).getGoalValue();
            ah.a(goal);
            float goalEndX = barBounds.right;
            getCanvas().drawLine(goalStartX, goal[1], goalEndX, goal[3], goalPaint);
            // A second line sits 4 pixels above the view bottom, under the same span.
            getCanvas().drawLine(goalStartX, getHeight() - 4, goalEndX, getHeight() - 4, goalPaint);
            // Each closed span consumes one goal, and rating 4 opens and closes on the same bar,
            // giving a one-bar line; for example, ratings 0, 1, 2 draw one line from the first
            // bar's left edge to the third bar's right edge and move on to the next goal.
            goalIndex++;
            goalStartX = -1;
        }
    }

    public void reset() {
        // Makes h run its setup again on its next call, and replaces the band rectangle.
        matricesPrepared = false;
        E = (int) f.a(12);

        smokeRect = new RectF();
    }

    @Override
    public RectF a(c e) {

        b_2 set = F.a(e);

        if (set == null)
            return null;

        float barspace = set.b();
        float y = e.a();
        float x = e.f();

        // The bar runs from zero to the value: the top is the value when it is positive, the
        // bottom when it is negative, and the other side is 0.
        float l = y >= 0 ? y : 0;
        float rb = y <= 0 ? y : 0;

        // Left starts half the bar space past x, and right ends at x + 1; for example, x 3, space
        // 0.2 and value 5 give left 3.1, right 4, top 5 and bottom 0 before the call below.
        float left = x + barspace / 2f;
        float right = x + 1f;
        float top = l;
        float bottom = rb;

        RectF bounds = new RectF(left, top, right, bottom);

        ah.a(bounds);

        return bounds;
    }

    /**
     * draws the smoke count regions above the bars
     */
    @Override
    protected void c() {

        // The parent's drawing runs first so the bands paint over it.
        super.c();

        ArrayList<b_2> dataSets = ((a_2) F).j();

        int dataSetCount = F.c();

        for (int i = 0; i < dataSetCount; i++) {

            b_2 dataSet = dataSets.get(i);
            ArrayList<c> entries = dataSet.h();

            for (int index = 0; index < dataSet.g() * ap; index++) {

                c entry = entries.get(index);
                // Calls the parent class's bounds method, not the override above, so the band
                // width follows the parent's bar.
                RectF b = super.a(entry);

                // Bands are drawn only for positive values; zero and negative bars get none.
                if (entry.a() > 0) {
                    smokeRect.set(labelRectAbove(b));
                    getCanvas().drawRect(smokeRect, smokeRegionPaint);
                }
            }
        }
    }

    /**
     * draws the value labels of the positive bars
     */
    @Override
    protected void e() {

        // if values are drawn
        if (ac && F.h() < d * ah.f()) {
            ArrayList<b_2> dataSets = ((a_2) F).j();
            float yOffset = b(false);
            float negativeOffset = c(false);

            for (int i = 0; i < F.c(); i++) {

                b_2 dataSet = dataSets.get(i);
                ArrayList<c> entries = dataSet.h();

                float val;

                float[] positions = ah.a(entries, i, F, 1f);

                // positions holds x,y pairs, so j steps by 2 and j / 2 is the entry index.
                for (int j = 0; j < positions.length * ap; j += 2) {
                    if (b(positions[j])) {
                        break;
                    }

                    if (c(positions[j])) {
                        continue;
                    }

                    if (d(positions[j + 1]) || e(positions[j + 1])) {
                        continue;
                    }

                    val = entries.get(j / 2).a();

                    // Only positive values are labelled, so the offset chosen is always yOffset.
                    if (val > 0) {
                        drawValueLabel(val, positions[j], positions[j + 1] + (val >= 0 ? yOffset : negativeOffset));
                    }
                }

            }
        }
    }

    @Override
    protected void h() {
        if (!matricesPrepared) {
            matricesPrepared = true;
            B = 0f;
            D = 0f;
            // Adds 25 each time the setup runs; reset assigns E first, so repeated resets do not
            // accumulate.
            E += 25f;
            y();
            ah.a(this);
            ah.b(this);
            if (y)
                Log.i("MPChart", "Matrices prepared.");
        }
    }

    @Override
    public void m() {
        // With no days there is nothing to mark; when days exist, goals must also be set, because
        // drawGoalLines reads them.
        if (days == null || days.isEmpty()) {
            return;
        }

        // Restarts goal consumption for each draw pass.
        goalIndex = 0;
        ArrayList<b_2> dataSets = ((a_2) F).j();

        int dataSetCount = F.c();
        for (int i = 0; i < dataSetCount; i++) {

            b_2 dataSet = dataSets.get(i);

            ArrayList<c> entries = dataSet.h();

            for (int index = 0; index < dataSet.g() * ap; index++) {

                c entry = entries.get(index);

                barRect.set(a(entry));
                // Top is forced to 0 so the markers run from the chart top, while the bottom keeps
                // the bar's base.
                barRect.top = 0f;

                // draw day marker
                drawDayMarker(barRect, days.get(index));

                // draw goal rating
                drawGoalLines(barRect, days.get(index));
            }
        }

        // Drawn after the loop so it uses the last bar's bounds.
        drawAxisLine();
    }

    public void setDays(List<Day> days) {
        this.days = days;
    }

    public void setGoals(ArrayList<GoalEvent> goals) {
        this.goals = goals;
    }
}
