package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uses the user quit date and goal duration values to generate an accurate graphical representation
 * of the user's progress through the Quit Plan.
 *
 */
public class QpSlider extends RelativeLayout implements View.OnClickListener {

    private View progressBar;
    private TextView goalText;
    private View currentIndicator;
    private TextView currentText;

    /**
     * Pixel bounds of the child views, loaded from SharedPreferences or measured once.
     * updateLayout positions everything from these values.
     */
    private int goalLeft;
    private int goalRight;
    private int goalTop;
    private int currentLeft;
    private int currentRight;
    private int currentTop;
    private int progressLeft;
    private int progressRight;
    private ProgressListener progressListener;

    public QpSlider(Context context) {
        super(context);
        initViews(context);
    }

    public QpSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QpSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private int daysBetween(long day1, long day2) {
        long diff = day2 - day1;
        // Integer division truncates partial days toward zero: +36 hours gives 1 and -36 hours
        // gives -1.
        long days = diff / (1000 * 60 * 60 * 24);
        return (int) days;
    }

    private void initViews(Context context) {
        removeAllViews();
        View sliderView = View.inflate(context, R.layout.custom_slider, this);
        progressBar = sliderView.findViewById(R.id.progress_bar);
        currentIndicator = sliderView.findViewById(R.id.current_indicator);
        currentText = (TextView) sliderView.findViewById(R.id.current_text);
        goalText = (TextView) sliderView.findViewById(R.id.goal_text);
        goalText.setOnClickListener(this);
        // Waits 500 ms so the children have usually been laid out before their bounds are read.
        // Bounds read before layout are 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Bounds must be restored before updateLayout, which computes every margin from
                // them.
                restoreBounds();
                // Initial bounds to set widget position
                updateLayout();
            }
        }, 500);
    }

    private void restoreBounds() {
        restoreProgressBounds();
        restoreGoalBounds();
        restoreCurrentBounds();
    }

    /**
     * Method for restoring the current indicators bounds
     */
    private void restoreCurrentBounds() {
        if (currentIndicator != null) {
            // A stored value of 0 counts as not stored, so a zero bound is re-measured and
            // re-saved on every call. Once all three keys are nonzero, they replace the live
            // positions.
            if (SharedPreferencesStore.getIntValue("CURRENT_LEFT", 0) != 0 && SharedPreferencesStore.getIntValue("CURRENT_RIGHT", 0) != 0 && SharedPreferencesStore.getIntValue("CURRENT_TOP", 0) != 0) {
                currentLeft = SharedPreferencesStore.getIntValue("CURRENT_LEFT", 0);
                currentRight = SharedPreferencesStore.getIntValue("CURRENT_RIGHT", 0);
                currentTop = SharedPreferencesStore.getIntValue("CURRENT_TOP", 0);
            } else {
                currentLeft = currentIndicator.getLeft();
                currentRight = currentIndicator.getRight();
                currentTop = currentIndicator.getTop();
                SharedPreferencesStore.setIntValue("CURRENT_LEFT", currentLeft);
                SharedPreferencesStore.setIntValue("CURRENT_RIGHT", currentRight);
                SharedPreferencesStore.setIntValue("CURRENT_TOP", currentTop);
            }
        }
    }

    /**
     * Method for restoring the Goal text bounds
     */
    private void restoreGoalBounds() {
        if (goalText != null) {
            if (SharedPreferencesStore.getIntValue("GOAL_LEFT", 0) != 0 && SharedPreferencesStore.getIntValue("GOAL_RIGHT", 0) != 0 && SharedPreferencesStore.getIntValue("GOAL_TOP", 0) != 0) {
                goalLeft = SharedPreferencesStore.getIntValue("GOAL_LEFT", 0);
                goalRight = SharedPreferencesStore.getIntValue("GOAL_RIGHT", 0);
                goalTop = SharedPreferencesStore.getIntValue("GOAL_TOP", 0);
            } else {
                goalLeft = goalText.getLeft();
                goalRight = goalText.getRight();
                goalTop = goalText.getTop();
                SharedPreferencesStore.setIntValue("GOAL_LEFT", goalLeft);
                SharedPreferencesStore.setIntValue("GOAL_RIGHT", goalRight);
                SharedPreferencesStore.setIntValue("GOAL_TOP", goalTop);
            }

        }
    }

    /**
     * Method for restoring the progress bar bounds
     */
    private void restoreProgressBounds() {
        if (progressBar != null) {
            // The progress bar needs only its horizontal extent; its top is never used.
            if (SharedPreferencesStore.getIntValue("PROGRESS_LEFT", 0) != 0 && SharedPreferencesStore.getIntValue("PROGRESS_RIGHT", 0) != 0) {
                progressLeft = SharedPreferencesStore.getIntValue("PROGRESS_LEFT", 0);
                progressRight = SharedPreferencesStore.getIntValue("PROGRESS_RIGHT", 0);
            } else {
                progressLeft = progressBar.getLeft();
                progressRight = progressBar.getRight();
                SharedPreferencesStore.setIntValue("PROGRESS_LEFT", progressLeft);
                SharedPreferencesStore.setIntValue("PROGRESS_RIGHT", progressRight);
            }
        }
    }

    /**
     * Method for days between the initial quit date of the user
     * and the goal quit date of the user
     *
     * @return Returns the no of days between the initial quit date of the user
     * and the goal quit date of the user, or -1 if either date is not set
     */
    private int getDaysSinceStart() {
        long initialQuitDate = SharedPreferencesStore.getInitialQuitDateSetOn();
        long goalQuitDate = SharedPreferencesStore.getQuitGoalEndDate();

        //here we are setting the end date on the graph
        if (goalQuitDate != -1) {
            Date goalDate = new Date(goalQuitDate);
            String formattedQuitDate = new SimpleDateFormat("MMM d", Locale.US).format(goalDate);
            goalText.setText(formattedQuitDate);
        }

        if (goalQuitDate != -1 && initialQuitDate != -1) {
            return daysBetween(initialQuitDate, goalQuitDate);
        } else {
            return -1;
        }
    }

    /**
     * Method for days between the start date and the current day. The start date is the
     * initial quit date if the user has performed the initial quit, otherwise the quit goal start date
     *
     * @return Returns the days between the start date and the current day, capped at 90 days
     * past the goal end date, or -1 if a date is not set
     */
    private int getDaysRemaining() {
        long startDate;
        if (SharedPreferencesStore.getInitialQuitDateSetOn() != -1) {
            // user has performed the initial quit, use that date
            startDate = SharedPreferencesStore.getInitialQuitDateSetOn();
        } else {
            // user has not performed the initial quit, use the quit goal start date
            startDate = SharedPreferencesStore.getQuitGoalStartDate();
        }
        long endDate = SharedPreferencesStore.getQuitGoalEndDate();
        if (endDate != -1 && startDate != -1) {
            int initialToGoalDays = daysBetween(startDate, endDate);
            int initialToCurrentDays = daysBetween(startDate, System.currentTimeMillis());
            // When the goal end date lies before the start date, the size of that gap is returned
            // instead of the elapsed days.
            if (initialToGoalDays < 0) {
                return Math.abs(initialToGoalDays);
            }
            // Elapsed days are capped at goal length plus 90. With a 30-day goal and 150 days
            // elapsed, the result is 120.
            if (initialToCurrentDays < (initialToGoalDays + 90)) {
                return initialToCurrentDays;
            }
            return (initialToGoalDays + 90);
        } else {
            return -1;
        }
    }

    public void updateLayout() {

        int daysSinceBoth;
        int daysRemaining;

        int goalRedo = 0;
        int max = 90;

        daysSinceBoth = getDaysSinceStart();
        daysRemaining = getDaysRemaining();
        // Prevent "days since" from being negative
        daysSinceBoth = (daysSinceBoth < 0) ? 0 : daysSinceBoth;

        // Goal position as a percentage of the bar: days*100/(90+days). A 30-day goal gives
        // 3000/120 = 25%, and 0 days gives 0%. The long casts keep the product from overflowing
        // int.
        int daysFromOt = (int) ((((long) daysSinceBoth - goalRedo) * 100) / (max + ((long) daysSinceBoth - goalRedo)));
        // Converts the percentage to pixels; on a 400 px bar, 25% is 100 px.
        int goalTextDestination = ((progressRight - progressLeft) * daysFromOt) / 100;
        int textGoalSize = (goalRight - goalLeft) / 2;
        RelativeLayout.LayoutParams params = new LayoutParams(goalText.getLayoutParams().width, goalText.getLayoutParams().height);
        // Subtracts half the label's width so the label is centred on its point.
        params.leftMargin = progressLeft + goalTextDestination - textGoalSize;
        params.topMargin = goalTop;
        goalText.setLayoutParams(params);

        // Uses the same denominator as the goal, so both markers share one scale. With a 30-day
        // goal, 60 days elapsed gives 6000/120 = 50%, and the capped maximum of 120 gives 100%.
        daysFromOt = (int) ((((long) daysRemaining) * 100) / (max + ((long) daysSinceBoth - goalRedo)));
        int currentMeterDestination = ((progressRight - progressLeft) * daysFromOt) / 100;

        int size = (currentRight - currentLeft) / 2;


        params = new LayoutParams(currentIndicator.getLayoutParams().width, currentIndicator.getLayoutParams().height);
        params.leftMargin = progressLeft + currentMeterDestination - size;
        params.topMargin = currentTop;
        currentIndicator.setLayoutParams(params);

        int textWidth;
        // Up to 45 days the label is shifted 10 px right of the indicator's centre; after that it
        // is shifted 10 px left.
        if (daysRemaining <= 45) {
            textWidth = ((currentText.getRight() - currentText.getLeft()) / 2) - 10;
        } else {
            textWidth = ((currentText.getRight() - currentText.getLeft()) / 2) + 10;
        }
        params = new LayoutParams(currentText.getLayoutParams().width, currentText.getLayoutParams().height);
        params.leftMargin = progressLeft + currentMeterDestination - textWidth;
        params.topMargin = currentText.getTop();
        currentText.setText(this.getResources().getString(R.string.qpslider_today_text));
        currentText.setLayoutParams(params);
        // The goal label is only ever made visible here, and only when a goal end date is set; it
        // is never hidden.
        if (SharedPreferencesStore.getQuitGoalEndDate() != -1) {
            goalText.setVisibility(VISIBLE);
        }
        currentIndicator.setVisibility(VISIBLE);
        currentText.setVisibility(VISIBLE);
    }

    /**
     * Called once the quit plan has loaded: places the markers for the current quit dates and
     * fades the slider in.
     */
    public void animateIn() {
        restoreBounds();
        updateLayout();
        setAlpha(0f);
        animate().alpha(1f).setDuration(500);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goal_text && progressListener != null) {
            progressListener.onGoalClicked();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    public interface ProgressListener {
        void onGoalClicked();
    }

}
