/*
 * Hosts the telehealth fragment under a toolbar whose parent is the dashboard. It reacts to
 * full-screen video messages by changing the screen orientation and the fab's visibility.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.fragments.TelehealthFragment;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

public class HCPConnectActivity extends BaseActivity {

    private static final String TAG = HCPConnectActivity.class.getName();

    public HCPConnectActivity(){

    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_hcp_connect;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.btn_hcp_connect);
    }

    @Override
    protected boolean shouldShowMenu() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcp_connect);
        // Added only on a fresh start, because after a restore the fragment manager already holds
        // the fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_hcp_connect,TelehealthFragment.newInstance()).commit();
        }
    }



    /**
     * Hides the view with id fab, and INVISIBLE keeps its layout space. Does nothing if the layout
     * has no such view.
     */
    private void setupCheckInFab() {
        View el = findViewById(R.id.fab);
        if(el != null) {
            el.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Makes the fab visible again, undoing setupCheckInFab.
     */
    private void setupToolbar() {
        View el = findViewById(R.id.fab);
        if(el != null) {
            el.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {
        int request;
        // When video enters full screen, the sensor picks the orientation and the fab is hidden;
        // when it leaves, portrait is locked and the fab is shown. Any other message returns
        // early, leaving the orientation request as it was.
        switch (pfizerMessage){
            case FullScreenVideoON:
                request = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                this.setupCheckInFab();
                break;
            case FullScreenVideoOFF:
                request = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.setupToolbar();
                break;
            default:
                return;
        }
        this.setRequestedOrientation(request);
    }
}
