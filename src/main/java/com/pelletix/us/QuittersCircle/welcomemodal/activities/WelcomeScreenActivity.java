/*
 * Shows the welcome pager after sign-in. On create it marks the user as signed in and the welcome
 * screen as pending. It then links the pager to its adapter and page indicator, and tracks each
 * page shown as "Welcome N". The close button clears the pending flag and returns to the dashboard
 * with a clear-top intent.
 */
package com.pelletix.us.QuittersCircle.welcomemodal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.welcomemodal.adapter.WelcomePagerAdapter;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeScreenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        // Both flags are set on every create, recreation included, so pending stays true until the
        // user closes the screen.
        SharedPreferencesStore.setUserSignedIn(true);
        SharedPreferencesStore.setWelcomeScreenPending(true);

        ViewPager pager = (ViewPager) findViewById(R.id.ws_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        ImageView closeBtn = (ImageView) findViewById(R.id.ws_close_btn);

        // The first page is tracked here, as onPageSelected is not called for the page shown at
        // start.
        GAUtil.getInstance(this).trackScreenName("Welcome 1");

        // Each view is null-checked, so a layout without the pager, indicator or close button
        // still loads.
        if (pager != null) {
            pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
            if (indicator != null) {
                indicator.setViewPager(pager);
            }
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions start at zero, so page 0 is tracked as "Welcome 1".
                    GAUtil.getInstance(WelcomeScreenActivity.this).trackScreenName("Welcome " + (position + 1));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = AppUtils.newClearTopIntent(WelcomeScreenActivity.this, DashboardActivity.class);
                    // The flag is cleared before the dashboard starts, so the dashboard already
                    // reads it as false.
                    SharedPreferencesStore.setWelcomeScreenPending(false);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * These BaseActivity hooks give no parent class, log tag, toolbar id or title, and the Pfizer
     * message callback does nothing.
     */
    @Override
    protected Class getParentClass() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {

    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }
}
