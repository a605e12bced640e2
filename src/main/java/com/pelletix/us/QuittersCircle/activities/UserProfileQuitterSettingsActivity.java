/*
 * Settings screen that hosts SettingsFragment and a floating action button. A global-layout
 * listener on the root content view hides the button when the content gets shorter and shows it
 * again when the content grows back.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.fragments.SettingsFragment;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

public class UserProfileQuitterSettingsActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String className = UserProfileQuitterSettingsActivity.class.getName();

    /**
     * Assigned in onCreate before observeKeyboard runs, since the layout listener uses it.
     */
    private FloatingActionButton fab;

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }
    @Override
    protected Class getParentClass() {return DashboardActivity.class;}
    @Override
    protected int getToolbarId() {
        return R.id.toolbar_settings;
    }
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.action_settings);
    }
    @Override
    protected boolean shouldShowMenu() {
        return true;
    }
    @Override
    protected String getLogTag() {return className;}

    private void observeKeyboard(Activity activity) {
        // android.R.id.content is the root that holds the activity layout, so its height follows
        // the window area given to the app.
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starts at 0 and holds the height seen on the previous layout pass.
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                int currentHeight = content.getHeight();
                // The first pass only records the height, so the button is never toggled on the
                // initial layout.
                if (previousHeight != 0) {
                    if (previousHeight > currentHeight) {
                        fab.hide();
                    } else if (previousHeight < currentHeight) {
                        fab.show();
                    }
                }
                // Example: a height of 1800 followed by 1000 hides the button, and back to 1800
                // shows it; an equal height changes nothing.
                previousHeight = currentHeight;
            }
        });
    }


    @Override
    public void onClick(View view) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Replaces the container only on a fresh start, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_main_settings, SettingsFragment.newInstance()).commit();
        }

        // Must be found before observeKeyboard registers the listener.
        fab = (FloatingActionButton) findViewById(R.id.fab);

        observeKeyboard(this);

    }

}
