/*
 * Builds the quit-plan dashboard: it inflates its layout, binds the smoke-free days, goals
 * achieved and dollars saved tiles, and fills them from the latest stored smoke metrics report and
 * from stored badge states. A tap on a tile opens a matching dialog through the fragment manager
 * that the host supplies. A tap on the embedded slider's goal is first offered to the dashboard
 * callback as milestone 4 and otherwise opens the quit-date dialog. The host slides the panel with
 * hide and show, and the expanded flag follows the last of those calls.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.report.SmokeFreeReport;
import com.pelletix.us.QuittersCircle.quitplan.dialog.EditQuitDateDialog;
import com.pelletix.us.QuittersCircle.quitplan.dialog.GoalsAchievedDialog;
import com.pelletix.us.QuittersCircle.quitplan.dialog.SavingsShareDialog;
import com.pelletix.us.QuittersCircle.quitplan.dialog.SmokeFreeDaysPopup;

public class QpDashboard extends RelativeLayout implements View.OnClickListener, QpSlider.ProgressListener {

    private FragmentManager fragmentManager;
    private TextView smokeFreeDaysCount;
    private TextView smokeFreeDaysText;
    private TextView goalsAchievedCount;
    private TextView dollarsSavedCount;
    private QpSlider slider = null;
    /**
     * Records only the last hide or show call, not whether its animation has finished.
     */
    private boolean expanded = false;

    private DashboardCallback dashboardCallback;

    public QpDashboard(Context context) {
        super(context);
        initViews(context);
    }

    public QpDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QpDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = View.inflate(context, R.layout.quit_plan_dashboard, this);
        LinearLayout smokeFreeLayout = (LinearLayout) root.findViewById(R.id.ll_smoke_free_layout);
        smokeFreeDaysCount = (TextView) smokeFreeLayout.findViewById(R.id.smoke_free_days_count);
        smokeFreeLayout.setOnClickListener(this);
        smokeFreeDaysText = (TextView) smokeFreeLayout.findViewById(R.id.smoke_free_days_text);
        LinearLayout goalsAchievedLayout = (LinearLayout) root.findViewById(R.id.ll_goals_achieved);
        goalsAchievedCount = (TextView) goalsAchievedLayout.findViewById(R.id.goal_achieved_count);
        goalsAchievedLayout.setOnClickListener(this);
        LinearLayout dollarsSavedLayout = (LinearLayout) root.findViewById(R.id.ll_dollars_saved);
        dollarsSavedCount = (TextView) dollarsSavedLayout.findViewById(R.id.dollars_saved_count);
        dollarsSavedLayout.setOnClickListener(this);
        slider = (QpSlider) root.findViewById(R.id.slider_parent);
        slider.setProgressListener(this);
        // This runs during construction, so the stats are read from the database before the host
        // has set any callback or fragment manager.
        refreshStats();
    }

    /**
     * Counts the records from the asset lookup whose stored tile state has a first extra data
     * value equal to "1"; records with no stored state are skipped.
     */
    private int getActiveBadgeCount() {
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        int activeBadgeCount = 0;

        AssetDao assetDao = new AssetDao(getContext());
        for (Record record : assetDao.findByCt2Description()) {
            StoredEvent event = eventDatabase.getTileState(record.getId());
            if (event != null && TextUtils.equals(event.getExtraDataOne(), String.valueOf(1))) {
                activeBadgeCount++;
            }
        }

        return activeBadgeCount;
    }

    public void refreshStats() {
        SmokeFreeReport smokeFreeReport = new SmokeMetricsTable(QCApplication.getInstance()).getLatest();
        // When no report exists, all three counts keep the text they already had, whether from the
        // layout or from an earlier refresh.
        if (smokeFreeReport != null) {

            goalsAchievedCount.setText(String.valueOf(getActiveBadgeCount()));
            smokeFreeDaysCount.setText(smokeFreeReport.getDaysSmokeFreeCount());
            // The day count arrives as a string and is parsed only to pick the plural form; for
            // example, "1" selects the singular resource.
            smokeFreeDaysText.setText(getResources().getQuantityString(R.plurals.plural_smokefree_days, Integer.parseInt(smokeFreeReport.getDaysSmokeFreeCount())));
            try {
                // The money value is shown as a whole number, so "12.75" becomes 12; a value that
                // does not parse as a number is shown exactly as stored.
                Double moneyCount = Double.valueOf(smokeFreeReport.getMoneySavedCount());
                dollarsSavedCount.setText(String.valueOf(moneyCount.intValue()));
            } catch (NumberFormatException e) {
                dollarsSavedCount.setText(smokeFreeReport.getMoneySavedCount());
            }
        }
    }

    public void hide() {
        // Moves the panel down by its own full height; the flag changes at once, while the
        // animation is still running.
        animate().translationY(getHeight());
        this.expanded = false;

    }

    /**
     * Returns the panel height so the caller can offset other content by the same amount.
     */
    public int show() {
        animate().translationY(0);
        this.expanded = true;
        return getHeight();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onGoalClicked() {
        boolean consumed = false;

        if (dashboardCallback != null) {
            // If the callback returns true, the goal tap counts as handled and the default dialog
            // is not shown.
            consumed = dashboardCallback.handleMilestone(4);
        }

        // Without a fragment manager, a goal tap the callback did not handle does nothing.
        if (!consumed && fragmentManager != null) {
            EditQuitDateDialog editDateDialog = EditQuitDateDialog.newInstance("EDQ");
            editDateDialog.show(fragmentManager, editDateDialog.getClass().getSimpleName());
        }
    }

    public QpSlider getSlider() {
        return slider;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setFragmentManager has been called; each dialog is shown with its
        // class simple name as the fragment tag.
        if (fragmentManager != null) {
            switch (v.getId()) {
                case R.id.ll_smoke_free_layout:
                    SmokeFreeDaysPopup smokeFreeDaysPopup = SmokeFreeDaysPopup.newInstance("Smoke free");
                    smokeFreeDaysPopup.show(fragmentManager, smokeFreeDaysPopup.getClass().getSimpleName());
                    break;
                case R.id.ll_goals_achieved:
                    GoalsAchievedDialog goalsAchievedDialog = GoalsAchievedDialog.newInstance("Goals Achieved");
                    goalsAchievedDialog.show(fragmentManager, goalsAchievedDialog.getClass().getSimpleName());
                    break;
                case R.id.ll_dollars_saved:
                    SavingsShareDialog savingsShareDialog = SavingsShareDialog.newInstance("Savings");
                    savingsShareDialog.show(fragmentManager, savingsShareDialog.getClass().getSimpleName());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch stops touches on the panel's background from reaching the views
        // underneath it.
        return true;
    }

    public interface DashboardCallback {
        /**
         * Returns whether the given milestone was handled; the dashboard passes only 4, for a goal
         * tap.
         */
        boolean handleMilestone(int milestone);
    }

    public void setDashboardCallback(DashboardCallback dashboardCallback) {
        this.dashboardCallback = dashboardCallback;
    }

    /**
     * Both the tile dialogs and the fallback goal dialog need this, so set it before the user can
     * interact with the panel.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
