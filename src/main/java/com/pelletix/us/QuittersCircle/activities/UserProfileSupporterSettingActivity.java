/*
 * Hosts a settings screen built from a SupporterProfileFragment, placed into the container only on
 * a fresh start. Each attached fragment is remembered, and any activity result makes it re-show
 * the profile picture inside that fragment through ProfileImageHelper. Up navigation leads to
 * DashboardActivity, and the toolbar shows the settings title with its menu.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.fragments.SupporterProfileFragment;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

public class UserProfileSupporterSettingActivity extends BaseActivity{
    /**
     * Set by onAttachFragment. onActivityResult dereferences it, so it relies on a fragment having
     * attached, with its view created, before any result arrives.
     */
    private BaseFragment settingsFragment;

    /**
     * getLogTag returns this, so entries logged from this screen carry the dashboard's class name.
     */
    private static final String dashboardClassName = DashboardActivity.class.getName();

    @Override protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_user_profile;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    protected boolean shouldShowMenu() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return dashboardClassName;
    }

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedResult) {
        super.onActivityResult(requestCode, resultCode, returnedResult);
        // The image view is looked up in the fragment's view on each call. The picture is re-shown
        // whatever the requestCode or resultCode.
        BetterCircleImageView betterImage = (BetterCircleImageView) settingsFragment.getView().findViewById(R.id.img_user_profile_up);
        ProfileImageHelper.showProfilePicture(this, betterImage);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The cast assumes every attached fragment is a BaseFragment. When several attach, the
        // last one is kept.
        settingsFragment = (BaseFragment)fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_suppprter_setting);
        // After recreation the fragment manager restores the earlier fragment, so it is kept
        // instead of being replaced by a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_user_profile, SupporterProfileFragment.newInstance())
                .commit();
        }
    }
}
