/*
 * Hosts the quit fund screen by locking it to portrait and placing a new QuitFundFragment in its
 * container. The overrides configure the base activity: the dashboard as parent, the toolbar id
 * and title, a visible menu, and the class name as the log tag.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.os.Bundle;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.fragments.QuitFundFragment;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.ScreenHelper;

public class QuitFundActivity extends BaseActivity {

    /**
     * The fully qualified class name, returned as the log tag.
     */
    private static final String screenName = QuitFundActivity.class.getName();

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_quit_fund;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.screenTitle_quitfund);
    }

    @Override
    protected boolean shouldShowMenu() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return screenName;
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quit_fund);
        ScreenHelper.setPortrait(this);

        // replace swaps out any fragment already in the container, so a recreated activity shows
        // one fresh fragment rather than stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_quit_fund, QuitFundFragment.newInstance()).commit();
    }
}
