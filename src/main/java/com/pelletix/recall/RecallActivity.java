/*
 * Base activity that runs the recall check and turns each RecallManager outcome into an alert
 * screen. startRecallCheck comes from ActivityTracker.Callbacks, and the activity registers with
 * the tracker only between onStart and onStop. Every blocking outcome starts the activity class
 * given to RecallManager.init with the matching AlertIntents extra, while onUpToDate and
 * onCheckSkipped leave the user where they are.
 */
package com.pelletix.recall;

import android.content.Intent;

import com.pelletix.common.ActivityTracker;
import com.pelletix.common.BaseActivity;

public abstract class RecallActivity extends BaseActivity implements
        ActivityTracker.Callbacks,
        RecallManager.RecallListener {


    @Override
    public void startRecallCheck() {
        RecallManager.checkRecall(this);
    }

    @Override
    public void onCheckSkipped() {
    }

    @Override
    public void onUpToDate() {
        //  Do nothing. Allow user to continue.
    }

    @Override
    public void onDecommissioned() {
        Intent intent = AlertIntents.createDecommissionedIntent(this, RecallManager.getActivityClass());
        startActivity(intent);
    }

    @Override
    public void onRecalled() {
        Intent intent = AlertIntents.createRecalledIntent(this, RecallManager.getActivityClass());
        startActivity(intent);
    }

    @Override
    public void onVersionConflict() {
        Intent intent = AlertIntents.createVersionConflictIntent(this, RecallManager.getActivityClass());
        startActivity(intent);
    }

    @Override
    public void onValidationTimeout() {
        Intent intent = AlertIntents.createValidationTimeoutIntent(this, RecallManager.getActivityClass());
        startActivity(intent);
    }

    @Override
    public void onNeverValidated() {
        Intent intent = AlertIntents.createNeverValidatedIntent(this, RecallManager.getActivityClass());
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {

        // needsAttention reads the cached flags and the validation age, so while the app is
        // blocked, back closes this activity and those below it in the task instead of revealing a
        // screen behind the alert.
        if (RecallManager.needsAttention()) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the tracker holds this activity only while it is
        // started.
        ActivityTracker.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.unregister(this);
    }

}
