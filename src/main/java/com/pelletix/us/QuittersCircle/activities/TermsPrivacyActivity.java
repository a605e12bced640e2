/*
 * Hosts the terms and privacy fragment in portrait mode. It builds the fragment from the user type
 * and date of birth passed in the launch intent, logs the screen name for analytics, and checks
 * for permission changes on each resume.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.os.Bundle;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.fragments.TermsPrivacyFragment;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.permission.PermissionUtils;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.activity.FragmentHostActivity;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;
import com.pelletix.us.pfizerdefaultmodule.util.ScreenHelper;

public class TermsPrivacyActivity extends FragmentHostActivity {
    private static final String className = TermsPrivacyActivity.class.getName();
    private String dateOfBirth = null;
    private int userType;

    @Override
    protected BaseFragment createFragment() {
        return TermsPrivacyFragment.newInstance(userType,dateOfBirth);
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }
    @Override
    protected String getLogTag() {
        return className;
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ScreenHelper.setPortrait(this);
        // Defaults to -1 when the intent has no "user_type"; dateOfBirth stays null when
        // "DATE_OF_BIRTH" is absent.
        userType = getIntent().getIntExtra("user_type", -1);
        dateOfBirth = getIntent().getStringExtra("DATE_OF_BIRTH");

        // The extras are read before super.onCreate, so createFragment already sees them if the
        // base class calls it there.
        super.onCreate(savedInstanceState);
        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Terms and Conditions");
    }
    @Override
    protected void onResume() {
        // Checked before super.onResume on every resume, not only the first.
        PermissionUtils permissionUtils = new PermissionUtils();
        permissionUtils.checkPermissionChanges(this);
        super.onResume();
    }
}
