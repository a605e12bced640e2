/*
 * Supplies the shared lifecycle for screens built on it. Subclasses give a toolbar id, a title and
 * a parent class, and this class builds the toolbar, the menu and the notification badge, and
 * shows a check-in button only for quitters. onStart schedules reminders for quitters. onResume
 * rebuilds the toolbar, registers a receiver for app broadcasts, shows pending notification
 * dialogs and may hand over to a pending survey, and onPause unregisters that receiver. A
 * badge-update broadcast re-runs the same toolbar setup used on resume, and the application's
 * logged-in flag is set true on each resume and false on each pause.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.questionnaire.utils.QuestionnaireUtils;
import com.pelletix.recall.RecallManager;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.VersionConflictDialog;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.notifications.NotificationScheduler;
import com.pelletix.us.QuittersCircle.permission.PermissionActivity;
import com.pelletix.us.QuittersCircle.permission.PermissionUtils;
import com.pelletix.us.QuittersCircle.survey.scheduler.SurveyLauncher;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

public abstract class BaseActivity extends PermissionActivity {

    Toolbar toolbar = null;
    private Person userProfile = null;

    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * screen is resumed. Each extra is read with a default of -1, so an intent without it is
     * ignored. A value of zero or more is used directly as an index into the enum's values, so
     * senders must put a valid ordinal.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getIntExtra("PFIZER_MESSAGE_KEY", -1) >= 0){
                BaseActivity.this.onPfizerMessage(
                        PfizerMessage.values()[intent.getIntExtra("PFIZER_MESSAGE_KEY", -1)], intent);
            }
            if(intent.getIntExtra("PFIZER_ERROR_KEY", -1) >= 0){
                BaseActivity.this
                        .onPfizerError(
                                com.pelletix.us.pfizerdefaultmodule.Model.PfizerError
                                        .values()[intent.getIntExtra("PFIZER_ERROR_KEY", -1)]);
            }
        }
    };

    /**
     * Created lazily in onStart, which runs before onResume, so it is already set when onStart
     * reads the registration time.
     */
    private SharedPreferencesStore preferences = null;

    /**
     * A non-null result makes setupToolbar add a back arrow that calls onBackPressed.
     */
    protected abstract Class getParentClass();

    /**
     * Returning -1 skips all toolbar setup, but the current person is still read.
     */
    protected abstract int getToolbarId();

    protected abstract String getToolbarTitle();

    /**
     * Layouts without a view that has the fab id are left alone. The click turns off the
     * platform's transition and plays stand_up as the entry animation, with no exit animation.
     */
    private void setupCheckInFab() {
        View view = findViewById(R.id.fab);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivity.this, CheckInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.stand_up, 0);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupToolbar() {

        if(getToolbarId() != -1){
            toolbar = (Toolbar) findViewById(getToolbarId());
            if (toolbar != null) {
                toolbar.setTitle(getToolbarTitle());
                toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                if (getParentClass() != null) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });
                }

                if(shouldShowMenu()) {
                    // The menu is cleared before inflating because this method runs on every
                    // resume and on each badge-update message; without the clear, the same items
                    // would be added again on each call.
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(getMenuResId());
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the terms item and the takeover alert item are handled, and the
                            // listener returns true for every id. Terms sends two analytics events
                            // before it opens.
                            if (item.getItemId() == R.id.action_terms) {
                                GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.TERMS_AND_PRIVACY_NOTICE, GAUtil.TrackerName.GLOBAL_TRACKER);
                                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.TERMS_AND_PRIVACY_NOTICE, "Terms and Conditions", "internal");
                                openTermsPrivacy();
                            } else if (item.getItemId() == R.id.action_takeover_alert) {
                                openTakeOver();
                            }
                            return true;
                        }
                    });

                    // Any exception while wiring the badge is printed and swallowed, and the
                    // title, back arrow and menu set above are kept.
                    try {
                        SharedPreferencesStore preferences = new SharedPreferencesStore(QCApplication.getInstance());
                        //Display badge
                        RelativeLayout badgeLayout = (RelativeLayout) toolbar.getMenu().findItem(R.id.action_notifications).getActionView();
                        TextView textView = (TextView) badgeLayout.findViewById(R.id.txv_badge);

                        // One listener is shared by the badge layout, its button and its count
                        // text, so a tap anywhere on the badge opens the notification list.
                        View.OnClickListener badgeLauncher = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(BaseActivity.this, NotificationActivity.class));
                            }
                        };

                        ((RelativeLayout) badgeLayout.findViewById(R.id.rl_badge_layout)).setOnClickListener(badgeLauncher);

                        ((ImageButton) badgeLayout.findViewById(R.id.btn_badge)).setOnClickListener(badgeLauncher);
                        textView.setOnClickListener(badgeLauncher);
                        int pendingNotifications = preferences.getBadgeCount();
                        // A zero or negative count hides the text but keeps its space (INVISIBLE,
                        // not GONE); a stored count of 3 shows "3".
                        if (pendingNotifications <= 0) {
                            textView.setText("");
                            textView.setVisibility(View.INVISIBLE);
                        } else {
                            textView.setText(String.valueOf(pendingNotifications));
                            textView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Read even when there is no toolbar, so openProfileSettings sees the person that was
        // current at the latest setup; before the first resume it stays null.
        userProfile = PersonManager.getInstance().getCurrentPerson();
    }

    private void openTermsPrivacy() {
        startActivity(new Intent(this, TermsPrivacyActivity.class));
    }

    private void openTakeOver() {
        startActivity(new Intent(this, TakeOverActivity.class));
    }

    private void goBack() {
        onBackPressed();
    }

    private int getMenuResId() {
        return R.menu.menu_main;
    }

    /**
     * Shows one dialog for each pending notification id in the store, in the order the store
     * returns them; it runs on every resume and whenever a NotificationReceived message arrives.
     */
    private void showNotifications() {

        for (Integer id : new SharedPreferencesStore(QCApplication.getInstance()).getPendingNotifications()) {
            NotificationScheduler.showDialogForMessage(getSupportFragmentManager(), id, "");
        }
    }

    void onPfizerError(PfizerError pfizerError){

    }

    void onPfizerMessage(PfizerMessage message, Intent data){
        // Any message other than these two is ignored.
        switch (message) {
            case NotificationReceived:
                showNotifications();
                break;
            case UpdateBadge:
                setupToolbar();
                break;
        }
    }

    void setToolbarTitle(String title) {
        if (title != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Returning false skips the recall check in onResume.
     */
    boolean shouldTrackScreen() {
        return true;
    }

    /**
     * Returning false skips both showing a pending survey and the finish check in onResume.
     */
    protected boolean shouldCheckSurvey(){
        return true;
    }

    protected boolean isSurveyInProgress() {
        return QuestionnaireUtils.isSurveyRunning();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QCApplication.getInstance().setLoggedIn(false);
        if(messageReceiver != null){
            // Balances the registerReceiver call made in onResume.
            unregisterReceiver(messageReceiver);
        }
    }

    @Override
    protected void onResume() {
        (new PermissionUtils()).checkPermissionChanges(this);
        super.onResume();
        if(shouldTrackScreen()){
            // The version conflict dialog supplies the listener that receives the result of the
            // recall check.
            RecallManager.checkRecall(new VersionConflictDialog(this).getListener());
        }
        QCApplication.getInstance().setLoggedIn(true);
        if (preferences == null) {
            preferences = new SharedPreferencesStore(this);
        }
        // Rebuilt on every resume so the badge shows the currently stored count.
        setupToolbar();

        IntentFilter messageFilter = new IntentFilter(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        registerReceiver(messageReceiver, messageFilter);
        showNotifications();
        if(shouldCheckSurvey()) {
            SurveyLauncher.showPendingSurvey();
            // If a survey is running after the launcher call, this screen finishes itself;
            // subclasses can override isSurveyInProgress to change that test.
            if (isSurveyInProgress()) {
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        if (preferences == null) {
            preferences = new SharedPreferencesStore(this);
        }

        SharedPreferencesStore preferencesStore = new SharedPreferencesStore(QCApplication.getInstance());
        // Reminders are handled only for a quitter whose stored quit goal end date is still -1.
        if (preferencesStore.isUserQuitter() &&
                SharedPreferencesStore.getQuitGoalEndDate() == -1) {

            if(SharedPreferencesStore.isUserRegistered(getApplicationContext())) {
                // When this start is not on the same day as registration, reminders 3012 to 3014
                // are cancelled and then stored and scheduled again on every start; on the
                // registration day nothing changes.
                if(!DateUtils.isSameDay(preferences.getRegistrationTime(), DateUtils.getNowMillis())) {
                    NotificationScheduler.cancelAlarms(3012, 3013, 3014);
                    NotificationScheduler.storeAndSchedule(new ReminderRecord(3012),
                            new ReminderRecord(3013),
                            new ReminderRecord(3014));
                }
            }


            if(SharedPreferencesStore.isUserRegistered(getApplicationContext())) {
                // Reminder 3011 is rescheduled only while its triggered time still reads -1.
                if (SharedPreferencesStore.getNotificationTriggeredOn(3011) == -1) {
                    NotificationScheduler.cancelAlarms(3011);
                    NotificationScheduler.storeAndSchedule(new ReminderRecord(3011));
                }
            }
        }
        super.onStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Clearing the window background after the layout is set means the layout has to draw its
        // own background.
        getWindow().setBackgroundDrawable(null);
        // With no current person, or a person without the quitter flag, any fab in the layout is
        // hidden with GONE.
        if (PersonManager.getInstance().getCurrentPerson() != null &&
                PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            setupCheckInFab();
        }else{
            View fab = findViewById(R.id.fab);
            if(fab != null){
                fab.setVisibility(View.GONE);
            }
        }
    }

    boolean shouldShowMenu() {
        return true;
    }

    /**
     * Does nothing while userProfile is null. Quitters get their settings started for a result
     * with request code 101. Others get the supporter settings with FLAG_ACTIVITY_CLEAR_TOP, which
     * brings an existing instance forward and clears the activities above it.
     */
    void openProfileSettings() {
        if (null != userProfile) {
            if (userProfile.isQuitterFlag()) {
                Intent intent = new Intent(this, UserProfileQuitterSettingsActivity.class);
                startActivityForResult(intent, 101);
            } else {
                startActivity(new Intent(this, UserProfileSupporterSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

}
