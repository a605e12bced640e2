/*
 * Shows the quit plan chart, which this activity displays only in landscape; in portrait it
 * finishes immediately. onCreate checks the orientation through a ScreenHelper, adds the chart
 * fragment and tracks the screen. onResume reads the same helper to hide the toolbar in landscape.
 * Whether the menu appears depends on a boolean extra from the caller.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.fragments.QuitPlanChartFragment;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.ScreenHelper;

public class QuitPlanActivity extends BaseActivity {

    /**
     * Created in onCreate before the orientation check, so onResume can read it even when the
     * activity is finishing.
     */
    private ScreenHelper planHelper = null;

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_calendar_pager;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.quit_plan);
    }

    @Override
    protected boolean shouldShowMenu() {
        boolean showToolbar = false;
        // The menu is shown only when the caller passes DisplayMenuItems as true; an absent extra
        // means false.
        if (this.getIntent().hasExtra("DisplayMenuItems")) {
            showToolbar = this.getIntent().getBooleanExtra("DisplayMenuItems", false);
        }
        return showToolbar;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quit_plan);
        planHelper = new ScreenHelper(this);

        if (planHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_calendar, QuitPlanChartFragment.newInstance()).commit();
        }else{
            // finish() does not return from onCreate, so return here to skip the screen-name
            // tracking below in portrait.
            finish();
            return;
        }

        //track screen flow for quit plan graph
        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Graph Screen");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is hidden in landscape, where the chart is shown, and made visible
        // otherwise.
        if (planHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
        }else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }
}
