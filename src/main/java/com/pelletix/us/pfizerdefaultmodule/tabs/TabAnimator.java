package com.pelletix.us.pfizerdefaultmodule.tabs;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * This class is a custom tab animator.
 */
@SuppressWarnings("PMD")
public class TabAnimator implements TabHost.OnTabChangeListener {
    private TabHost tabHost;
    private View previousView;
    private View currentView;
    /**
     * Starts at 0 and is compared with the new index to pick the slide direction.
     */
    private int lastTab;

    /**
     * The class constructor.
     *
     * @param tabHost - the custom tabHost
     */
    public TabAnimator(TabHost tabHost) {
        this.tabHost = tabHost;
        // Taken at construction, so the host must already show a tab before this listener is
        // created.
        previousView = tabHost.getCurrentView();
    }

    /**
     * Entry animation from right to left.
     */
    private Animation enterFromRight() {
        // Offsets are fractions of the parent's size. Here the view starts one full width to the
        // right and ends at 0, its resting position.
        return applyDefaults(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f));
    }

    /**
     * Apply standard animator settings.
     *
     * @param animation - The animation to apply settings
     */
    private Animation applyDefaults(Animation animation) {
        // All four slide animations share these settings: 240 ms with acceleration.
        animation.setDuration(240);
        animation.setInterpolator(new AccelerateInterpolator());

        return animation;
    }

    /**
     * Exit animation from left to right.
     */
    private Animation exitToRight() {
        return applyDefaults(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f));
    }

    /**
     * Entry animation from left to right.
     */
    private Animation enterFromLeft() {
        return applyDefaults(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f));
    }

    /**
     * Handle tab changes.
     */
    @Override
    public void onTabChanged(String tabId) {
        currentView = tabHost.getCurrentView();

        // A higher tab index slides the old view out to the left and the new one in from the
        // right. An equal or lower index slides the other way.
        if (tabHost.getCurrentTab() > lastTab) {
            previousView.setAnimation(exitToLeft());
            currentView.setAnimation(enterFromRight());
        } else {
            previousView.setAnimation(exitToRight());
            currentView.setAnimation(enterFromLeft());
        }

        // Remembers this view and index so the next change animates away from the tab shown now.
        previousView = currentView;
        lastTab = tabHost.getCurrentTab();
    }

    /**
     * Exit animation from right to left.
     */
    private Animation exitToLeft() {
        return applyDefaults(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f));
    }
}
