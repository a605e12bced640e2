package com.pelletix.us.QuittersCircle.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b_2;
import com.github.mikephil.charting.a.c;
import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.github.mikephil.charting.utils.g;
import com.pelletix.us.QuittersCircle.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pelletix.us.QuittersCircle.model.tracking.Day;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalManager;
import com.pelletix.us.QuittersCircle.model.event.mood2.GradientBarChart;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows one bar per day of the selected month, with each bar's height being that day's smoke
 * total. Loads start here and finish when the LoadingSmokesFinished message arrives.
 */
public class QuitPlanChartFragment extends BaseFragment implements com.github.mikephil.charting.b.c {

    private static final String TAG = "com.pelletix.us.QuittersCircle.d.c";

    private int barColor;

    private int transparentColor;

    private int orangeColor;

    private int xLabelColor;

    private CircularProgressView progressView;

    private GradientBarChart chartView;

    /**
     * Set in createView and replaced when a month is picked. It is nulled in onDetach, so
     * background loading copies it when the load starts and checks the copy for null.
     */
    private Calendar calendar;

    /**
     * Holds a Calendar.MONTH value, which is zero-based (January is 0).
     */
    private int selectedMonth = 0;

    /**
     * The result truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1. It is
     * negative whenever l1 is earlier than l2.
     */
    private long daysBetween(long l1, long l2) {
        return TimeUnit.MILLISECONDS.toDays(l1 - l2);
    }

    public static QuitPlanChartFragment newInstance() {
        return new QuitPlanChartFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Setting colors from resources
        barColor = ContextCompat.getColor(getContext(), R.color.barchart_bar_color);
        transparentColor = ContextCompat.getColor(getContext(), R.color.transparent);
        orangeColor = ContextCompat.getColor(getContext(), R.color.qc_dark_orange);
        xLabelColor = ContextCompat.getColor(getContext(), R.color.barchart_x_labels_color);
    }

    @Override
    protected View createView(View v, ViewGroup containers, Bundle savedInstanceState) {

        // getting the views references
        setupMonthSpinner(v);

        // getting the reference of the progress circle view and the chart
        progressView = (CircularProgressView) v.findViewById(R.id.progress_circle);
        chartView = (GradientBarChart) v.findViewById(R.id.bar_chart_quit_plan);

        // configuring the chart
        configureChart(chartView);

        // current time
        long startTime = DateUtils.getNowMillis();

        // creating instance of calendar to get time
        calendar = DateUtils.getNowCalendar();
        // selecting the current month, the first element in the months spinner
        selectedMonth = calendar.get(calendar.MONTH);

        // start date of the query
        long start = DateUtils.startOfMonth(startTime);
        // end date of the query
        long end = DateUtils.endOfMonth(startTime);

        // call to the SmokingEventStore to get smokes
        SmokingEventStore.getInstance().loadBetween(start, end);

        return v;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qp_chart;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onPfizerMessage(PfizerMessage p_message, Intent intent) {

        // The spinner shows while a load runs. When the load finishes, the chart is built from
        // whatever the store loaded last.
        switch (p_message) {

            case LoadingSmokes:
                progressView.setVisibility(View.VISIBLE);
                break;

            case LoadingSmokesFinished:
                // These are the events of the most recent loadSmokes call, for whichever month was
                // requested last.
                final ArrayList<SmokingEvent> smokesList = SmokingEventStore.getInstance().getLoadedEvents();
                // This list is never filled here, so isEmptyForMonth returns true for it and the
                // empty-chart branch depends only on smokesList.
                final ArrayList<GoalEvent> goalList = new ArrayList<>();


                if (smokesList.isEmpty() && isEmptyForMonth(goalList)) {
                    progressView.setVisibility(View.GONE);
                    chartView.setNoDataText(getString(R.string.graph_empty_text));
                    chartView.setVisibility(View.VISIBLE);
                    chartView.G();
                    chartView.w();
                } else {
                    chartView.G();
                    // Per-day totals are computed on a worker thread. The chart is shown again in
                    // onLoaded.
                    loadChartData(smokesList, goalList, selectedMonth);
                }


                break;

            default:
                break;
        }

    }

    @Override
    protected void onPfizerError(PfizerError p_pfizerError) {

    }

    /**
     * This method is used to setup the months spinner with the last 12 months
     *
     * @param v the fragment view
     */
    private void setupMonthSpinner(View v) {

        // This calendar is stepped back one month per item, so it ends eleven months before now.
        final Calendar nowCalendar = DateUtils.getNowCalendar();

        // list of months, first value is current month
        final ArrayList<String> spinnerArray = new ArrayList<String>(12);
        // The same format both writes the labels and parses them back, so a label parses to the
        // first day of its month at midnight.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // The list is newest first: if now is in March, the items run March, February and so on
        // back to last April.
        for (int i = 0; i < 12; i++) {
            if (i > 0) {
                nowCalendar.add(nowCalendar.MONTH, -1);
            }
            spinnerArray.add(sdf.format(nowCalendar.getTime()));
        }
        Spinner spinner = (Spinner) v.findViewById(R.id.months_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.graph_spinner_item, R.id.month_item_spinner_tv, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.graph_spinner_item);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final Date date = sdf.parse(parent.getAdapter().getItem(position).toString());
                    long start = DateUtils.startOfMonth(date.getTime());
                    long end = DateUtils.endOfMonth(date.getTime());

                    Calendar calendar = DateUtils.getNowCalendar();
                    calendar.setTime(date);
                    // The chart stays hidden until the new load completes and onLoaded shows it.
                    chartView.setVisibility(View.INVISIBLE);
                    // This must be set before the load starts, because the finished-load handler
                    // passes it to loadChartData.
                    selectedMonth = calendar.get(calendar.MONTH);

                    //Resetting the calendar instances
                    QuitPlanChartFragment.this.calendar.clear();
                    QuitPlanChartFragment.this.calendar = DateUtils.getNowCalendar();
                    QuitPlanChartFragment.this.calendar.setTime(date);

                    // call to the SmokingEventStore to get smokes
                    SmokingEventStore.getInstance().loadBetween(start, end);
                } catch (ParseException e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * This method is use to configure the chart
     *
     * @param chart
     */
    private void configureChart(GradientBarChart chart) {


        chart.setOnChartValueSelectedListener(this);

        chart.setDrawYValues(true);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        chart.set3DEnabled(false);

        chart.setPinchZoom(false);

        chart.setDrawXLabels(true);
        chart.setDrawYLabels(false);

        chart.setDrawGridBackground(true);
        chart.setDrawHorizontalGrid(true);
        chart.setDrawVerticalGrid(false);

        // Formats whole numbers with grouping, so 1234.0 becomes "1,234". DecimalFormat rounds
        // half-even, so 2.5 becomes "2" and 3.5 becomes "4".
        final g formatter = new g(){
            @Override
            public String a(float v) {
                DecimalFormat mFormat = new DecimalFormat("#,###");
                return mFormat.format(v);
            }
        };

        // style the text above the graph bars
        chart.setValueTextSize(14f);
        chart.setValueFormatter(formatter);

        chart.setDrawBorder(false);

        // Getting x labels to configure
        XLabels xLabels = chart.getXLabels();
        xLabels.a(XLabels.XLabelPosition.BOTTOM);
        xLabels.a(true);
        xLabels.b(false);
        xLabels.a(11f);
        xLabels.a(xLabelColor);
        xLabels.b(10);

        // y-axis labels
        YLabels leftAxis = chart.getYLabels();
        leftAxis.b(10);
        leftAxis.a(YLabels.YLabelPosition.LEFT);
        // The y labels use the same formatter as the bar values.
        leftAxis.a(formatter);
        leftAxis.a(12f);

        // hide legend
        chart.setDrawLegend(false);

        // disable zoom
        chart.setDoubleTapToZoomEnabled(false);

        chart.setHighlightEnabled(false);


    }

    /**
     * This method is use to draw bars in the Graph using the listed of smokes
     *
     * @param days
     * @param maxValue
     */
    private void drawBars(ArrayList<Day> days, int maxValue) {

        // max value of the y axis, starting with the given max value
        float maxY = maxValue;

        // creating values of entries to be drawn in the data set
        ArrayList<c> vals = new ArrayList<c>();
        // for loop to iterate all the days
        for (int i = 0; i < days.size(); i++) {

            // number of smokes of the day
            int numOsmoke = days.get(i).getNumOfSmokes();
            if (numOsmoke > maxValue) {
                maxY = numOsmoke;
            }
            // creates new entry in the dataset
            vals.add(new c(numOsmoke, i));

        }

        // create a dataset only if there is any data
        if (!vals.isEmpty()) {

            String label = "DataSet";

            // creating the dataset
            b_2 mBarDataSet = new b_2(vals, label);
            mBarDataSet.a(20f);
            mBarDataSet.e(barColor);
            mBarDataSet.a(transparentColor);
            mBarDataSet.b(orangeColor);

            ArrayList<b_2> dataSets = new ArrayList<b_2>();
            dataSets.add(mBarDataSet);
            ArrayList<String> labels = new ArrayList<String>();
            // The labels run "1" to the number of days, for example 30 labels for April.
            for (int j = 0; j < days.size(); j++) {
                labels.add((j + 1) + "");
            }

            // setting the data in the graph
            a_2 data = new a_2(labels, dataSets);
            chartView.setData(data);

            // setting the days to the graph
            chartView.setDays(days);

            // setting the min and max of the y axis
            chartView.a(0f, maxY + 4f, false);

        } else {
            // if there is not data show a message in the chart
            chartView.setNoDataText(getString(R.string.graph_empty_text));
        }

    }

    /**
     * This method is use to calculate the smokes of each day of the selected month so it can be displayed in the graph
     *
     */
    private void loadChartData(final ArrayList<SmokingEvent> smokesList, final ArrayList<GoalEvent> goals ,final int month) {

        new AsyncLoadTask() {

            ArrayList<Day> days = new ArrayList<Day>();
            int maxValue = 0;
            // Copied on the main thread so the worker never sees the field nulled or cleared.
            final Calendar calendar = QuitPlanChartFragment.this.calendar != null ? (Calendar) QuitPlanChartFragment.this.calendar.clone() : null;

            @Override
            protected void loadInBackground() {

                // iterating the goals to get the max value in goal and display it in the graph
                for (GoalEvent goalEvent : goals) {
                    if (goalEvent.getGoalValue() > maxValue) {
                        maxValue = goalEvent.getGoalValue();
                    }
                }

                // setting the goals in the chart
                chartView.setGoals(goals);

                //If we have no valid calendar and we go to the Supporter circle and back, there is no valid calendar element
                if (calendar != null) {
                    // setting calendars month to the selected month
                    calendar.set(Calendar.MONTH, month);
                    // getting the maximum day of that month.
                    final int maxDayOfMonth = calendar.getActualMaximum(Calendar.DATE);
                    days = new ArrayList<Day>(maxDayOfMonth);

                    // for loop to iterate all the days of the month
                    for (int i = 1; i <= maxDayOfMonth; i++) {
                        Day day = new Day();
                        //If we have no valid calendar and we go to the Supporter circle and back, there is no valid calendar element
                        if (calendar != null) {
                            try {
                                // setting the day of the month of this iteration
                                calendar.set(Calendar.DAY_OF_MONTH, i);
                                // getting the start date of each day
                                long start = DateUtils.startOfDay(calendar.getTimeInMillis());
                                // getting the end date of each day
                                long end = DateUtils.endOfDay(calendar.getTimeInMillis());
                                // setting the start of day to the day
                                day.setStartOfDay(start);

                                // number of smokes if any
                                int aux = 0;

                                // Every event is checked against every day, so the cost is days
                                // times events. An event counts toward the day its timestamp
                                // shares with this day's end.
                                for (int j = 0; j < smokesList.size(); j++) {
                                    if (DateUtils.isSameDay(smokesList.get(j).getSentTime(), end)) {
                                        aux += smokesList.get(j).getPosition();
                                    }
                                }

                                //Setting the corresponding goal color
                                day.setRating(GoalManager.getInstance().getGoalStatus(day));

                                day.setNumOfSmokes(aux);
                                days.add(day);
                                if (aux > maxValue) {
                                    maxValue = aux;
                                }


                            } catch (NullPointerException e) {

                            }
                        }
                    }
                }
            }

            @Override
            protected void onLoaded() {

                // With no days, no bars are drawn, but the spinner is still hidden and the chart
                // still shown.
                if (days.size() > 0) {
                    // drawing the bars with the dataset
                    drawBars(days, maxValue);
                }

                // hiding progress view and showing the chart
                progressView.setVisibility(View.GONE);
                chartView.setVisibility(View.VISIBLE);
                chartView.invalidate();

            }
        }.execute();
    }


    /**
     * We check if the goals for the selected month are empty or not
     * If we have no goals the bar goal will be a flat line in 0 and the chart apears empty.
     */
    private boolean isEmptyForMonth(ArrayList<GoalEvent> goals) {
        int counter = 0;

        if (goals != null && !goals.isEmpty()) {
            //for loop to iterate all the goals.
            for (GoalEvent goal : goals) {
                //We check the day in the current calendar
                Calendar nowCalendar = DateUtils.getNowCalendar();
                calendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(calendar.DAY_OF_MONTH));

                GregorianCalendar gCalendar = (GregorianCalendar) DateUtils.getNowCalendar();
                gCalendar.setTime(new Date(goal.getStartDate()));

                //We check if the day we are drawing the line is between the goal range
                //If the dates are the same the column will be NULL, so we still need to count them
                if (DateUtils.isSameDay(calendar.getTimeInMillis(), goal.getStartDate())
                        || DateUtils.isSameDay(calendar.getTimeInMillis(), goal.getEndDate())
                        || ((goal.getStartDate()) <= calendar.getTimeInMillis() && daysBetween(calendar.getTimeInMillis(), goal.getStartDate()) >= 0 && daysBetween(calendar.getTimeInMillis(), goal.getStartDate()) <= goal.getDuration())
                        || DateUtils.isSameDay(calendar.getTimeInMillis(), goal.getEndDate())) {
                    counter++;
                }

                if (counter > 0) {
                    break;
                }
            }
        }

        return counter == 0;
    }

    @Override
    @SuppressLint("NewApi")
    public void a(l entry, int dataSetIndex) {

        if (entry == null)
            return;

        chartView.a((c) entry);

        chartView.a(entry);

    }

    @Override
    public void a() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A load already running on a worker thread keeps its own copy of the calendar.
        calendar = null;
    }

    /**
     * loadInBackground runs on a worker thread. onLoaded runs afterwards on the main thread,
     * through onPostExecute.
     */
    private abstract static class AsyncLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            loadInBackground();

            return null;
        }

        protected abstract void loadInBackground();

        @Override
        protected void onPostExecute(Void result) {
            onTaskComplete(result);
        }

        protected void onTaskComplete(Void result) {
            onLoaded();
        }

        protected abstract void onLoaded();
    }

}
