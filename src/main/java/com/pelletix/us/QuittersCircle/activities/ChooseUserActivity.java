/*
 * Role-selection step of registration: tapping one of two layout containers sends two analytics
 * events and then calls selectRole with 1001 (supporter) or 1002 (quitter). selectRole stores that
 * code as the application session id, sets the current person's supported-quitter flag (false for
 * supporter, true for quitter) and opens the age-gating screen. With no current person it shows an
 * error asking for a relaunch instead. A back press asks for confirmation before leaving to the
 * home screen, and the message and error callbacks ignore their input.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

/**
 * Registration screen whose primary objective is to choose the role of new users.
 */
public class ChooseUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Messages and errors arriving through these callbacks are ignored on this screen.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage msg, Intent data) {

    }

    @Override
    protected void onPfizerError(PfizerError error) {

    }

    @Override
    public void onPfizerMessage(PfizerMessage msg) {

    }

    @Override
    protected boolean shouldCheckSurvey() {
        return false;
    }

    @Override protected Class getParentClass() {
        return null;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * The dialog is not cancelable, so a tap outside it or another back press cannot dismiss it;
     * the user must pick yes or no.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_app_confirmation));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.qh_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Yes launches the home screen as a new task, and finish() then removes this
                // screen from the back stack.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(R.string.qh_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // No only closes the dialog and leaves the user on role selection.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(final View v) {
        // Only the two container ids are handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.rl_SupporterSwipeViewContainer: {
                GAUtil.getInstance(getApplicationContext())
                    .sendGAEventToTracker(GAEvents.JOIN_AS_SUPPORTER_SWIPE_UP_STEP_3_1, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext())
                    .sendGAEventWithScreen(GAEvents.JOIN_AS_SUPPORTER_SWIPE_UP_STEP_3_1, "Role Selection", "internal");
                // 1001 is the supporter code that selectRole switches on.
                selectRole(1001);
                break;
            }
            case R.id.rl_QuitterSwipeViewContainer: {
                GAUtil.getInstance(getApplicationContext())
                    .sendGAEventToTracker(GAEvents.JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext())
                    .sendGAEventWithScreen(GAEvents.JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2, "Role Selection", "internal");
                // 1002 is the quitter code that selectRole switches on.
                selectRole(1002);
                break;
            }
        }
    }

    // 1001 selects the supporter role, 1002 the quitter role.
    private void selectRole(final int role) {
        final Person person = PersonManager.getInstance().getCurrentPerson();
        Intent intent;
        switch (role) {
            case 1001:
                // The session id is set before the person is checked, so it is stored even when
                // the error dialog is shown below.
                QCApplication.setSessionId(1001);
                if (person != null) {
                    person.setSupportedQuitter(false);
                    // The supporter path opens age gating through a clear-top intent, while the
                    // quitter path below uses a plain intent.
                    intent = AppUtils.newClearTopIntent(this, AgeGatingActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            case 1002:
                QCApplication.setSessionId(1002);
                if (person != null) {
                    person.setSupportedQuitter(true);
                    intent = new Intent(ChooseUserActivity.this, AgeGatingActivity.class);
                    startActivity(intent);
                    return;
                }
                break;
            default:
                // Any code other than 1001 or 1002 returns silently, without the error dialog.
                return;
        }
        // Reached only when a known role was chosen but there is no current person.
        DialogUtils.showAlert(this, getResources().getString(R.string.error_txt),
            getResources().getString(R.string.app_relaunch));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user);
        // The null checks keep onCreate from failing if the layout lacks a container; that
        // container then gets no click handling.
        final RelativeLayout supporterContainer = (RelativeLayout) findViewById(R.id.rl_SupporterSwipeViewContainer);
        if (supporterContainer != null) {
            supporterContainer.setOnClickListener(this);
        }
        final RelativeLayout quitterContainer = (RelativeLayout) findViewById(R.id.rl_QuitterSwipeViewContainer);
        if (quitterContainer != null) {
            quitterContainer.setOnClickListener(this);
        }
        // The screen name is tracked once per creation of the activity.
        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Role Selection");
    }
}
