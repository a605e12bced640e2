/*
 * Runs the main signed-in screen: a tabbed pager, a sliding panel that the progress label opens
 * and closes, and a menu whose choices log analytics events and open other activities. onCreate
 * loads the current person and builds the views, and handleLaunchExtras (also run from
 * onNewIntent) turns intent extras into a tab index kept in the static lastTabIndex. onResume
 * applies that index and onPause saves the current page back into it. For quitters on the first
 * two tabs, a landscape orientation hands off to QuitPlanActivity with the panel and menu state as
 * extras, which onCreate reads under the same keys. A local receiver is registered in onResume and
 * removed in onPause.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.ActivityResultHelper;
import com.pelletix.us.QuittersCircle.Utils.AnimationUtils2;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.ExpandCollapseHelper;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.ViewAnimations;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.Widget.DashboardMenu;
import com.pelletix.us.QuittersCircle.adapters.TabPagerAdapter;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.model.OrganisationInfo;
import com.pelletix.us.QuittersCircle.quitplan.controller.ReflectionTrigger;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.AlertDialogFragment;
import com.pelletix.us.pfizerdefaultmodule.util.ScreenHelper;
import com.urbanairship.UAirship;
import com.urbanairship.util.q;

public class DashboardActivity extends BaseActivity implements View.OnClickListener,
        DashboardMenu.MenuListener {
    /**
     * Used both as the log tag and as the tag of the alert dialog fragment shown from onCreate.
     */
    private static final String className = DashboardActivity.class.getName();
    private DashboardMenu dashboardMenu;
    /**
     * Static, so it outlives any one instance; -1 means no tab has been chosen yet and onResume
     * then leaves the pager where it is. handleLaunchExtras and onPause write it.
     */
    private static int lastTabIndex = -1;
    private ImageView quitTeamsIcon;
    private ImageView quitFundIcon;
    private ImageView settingsIcon;
    private ImageView connectToDoctorIcon;
    private TextView connectToDoctorText;
    private FloatingActionButton fab;
    private final BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    /**
     * Registered in onResume for the channel-update action and unregistered in onPause, so
     * setupToolbar only reruns while the activity is in the foreground.
     */
    private final BroadcastReceiver updateChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupToolbar();
        }
    };
    /**
     * Created in onCreate; setupCheckInFab reads and sets its daily reflection tile flag.
     */
    private SharedPreferencesStore reminderPrefs = null;

    private ViewPager pager = null;
    private ImageView todaysProgressIcon = null;
    private LinearLayout todaysProgressLayout = null;
    private TextView todaysProgressText = null;
    private BetterCircleImageView profileImage = null;
    /**
     * Current person, set in onCreate and refreshed by checkTenDayReminder; handleLaunchExtras and
     * openFriends allow it to be null.
     */
    private Person user = null;
    private ActivityResultHelper activityResultHelper = null;
    /**
     * Built in onCreate only after setupViews has returned, so the page listener and click
     * handlers that call it depend on that order.
     */
    private ExpandCollapseHelper slidingPanel = null;

    /**
     * Only one flag is honoured, checked in this order, and any intent without a true flag selects
     * tab 0. For example, an intent with both LAUNCH_INNER_CIRCLE and LAUNCH_QUITSPIRATION true
     * selects 1. With no current person nothing changes and lastTabIndex keeps its old value.
     */
    private void handleLaunchExtras(Intent launchIntent) {
        if (user == null) {
            return;
        }

        // An extra that is present but false falls through to the next branch, the same as an
        // absent one.
        if (launchIntent.hasExtra("LAUNCH_QUITPLAN") &&
                launchIntent.getBooleanExtra("LAUNCH_QUITPLAN", false)) {
            lastTabIndex = 0;

            // With a tile name, the matching asset record's id is saved as the current tile and
            // the quit plan action is broadcast locally. If no record matches, nothing is saved or
            // broadcast, but tab 0 is still chosen.
            String tileName = launchIntent.getStringExtra("quit_plan_tile_id");
            if (!TextUtils.isEmpty(tileName)) {
                AssetDao assetDao = new AssetDao(QCApplication.getInstance());
                Record tileRec = assetDao.findByName(tileName);
                if (tileRec != null) {
                    TriggerManager.getInstance().saveCurrentTile(tileRec.getId());

                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
                }
            }
        } else if (launchIntent.hasExtra("LAUNCH_INNER_CIRCLE") &&
                launchIntent.getBooleanExtra("LAUNCH_INNER_CIRCLE", false)) {
            lastTabIndex = 1;
        } else if(launchIntent.hasExtra("LAUNCH_QUITSPIRATION") &&
                launchIntent.getBooleanExtra("LAUNCH_QUITSPIRATION", false)){
            lastTabIndex = 2;
        } else {
            lastTabIndex = 0;
        }
    }

    /**
     * Runs at most once while the stored flag stays set: the reflection tile is created and
     * scheduled only when the flag is false, and then the flag is set so that later onCreate calls
     * skip it. onCreate calls this only for quitters.
     */
    private void setupCheckInFab() {
        if (!reminderPrefs.isDailyReflectionTile()) {
            ReflectionTrigger reflectionTrigger = new ReflectionTrigger(this);
            reflectionTrigger.createTile();
            reflectionTrigger.schedule();
            reminderPrefs.setDailyReflectionTile(true);
        }
    }

    /**
     * Called from updateChannelReceiver each time the channel-update broadcast arrives while the
     * activity is resumed.
     */
    private void setupToolbar() {
        q.a(UAirship.a().o().w());
    }

    /**
     * Looks up the views, wires the pager and tabs, applies the launch extras and adjusts the
     * doctor menu text. It depends on user already being set, because handleLaunchExtras returns
     * early on null.
     */
    private void setupViews() {
        profileImage = (BetterCircleImageView) findViewById(R.id.img_user_profile_dashboard);
        if (profileImage != null) {
            profileImage.setOnClickListener(this);
        }
        todaysProgressIcon = (ImageView) findViewById(R.id.img_todays_progress);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        pager = (ViewPager) findViewById(R.id.pager);

        if (pager != null) {
            // Keeps up to two pages on each side of the current one alive instead of recreating
            // them when swiped away.
            pager.setOffscreenPageLimit(2);
        }

        FragmentManager fm = getSupportFragmentManager();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // For quitters, page 0 announces the menu state from the panel (MenuCollapsed when
                // isVisibleState is true, MenuExpanded otherwise). Pages 1 and 2 reset the fab,
                // which updateFabOffset moves to 0 anyway on any page but the first.
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    if (position == 0) {
                        QCApplication.sendMessageBroadcast(slidingPanel.isVisibleState() ? PfizerMessage.MenuCollapsed : PfizerMessage.MenuExpanded);
                    } else if (position == 1 || position == 2) {
                        updateFabOffset(0.0f);
                    }
                }

                QCApplication.getInstance().runBatch(106, null,280);
                // Case 0 has no break, so page 0 runs broadcastUpdates and then also frees the
                // orientation like page 1. Page 2 refreshes and tracks a screen name without
                // touching the orientation, and any other position locks portrait.
                switch (position) {
                    case 0:
                        AppUtils.broadcastUpdates();
                    case 1:
                        DashboardActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;
                    case 2:
                        AppUtils.sendRefreshEvent();
                        // The tracked name is the user type label with "Quitspiration" appended
                        // directly.
                        GAUtil.getInstance(getApplicationContext()).trackScreenName((AppUtils.getUserTypeLabel())+ "Quitspiration");
                        break;
                    default:
                        DashboardActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;

                }
            }
        });
        pager.setAdapter(new TabPagerAdapter(fm));

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        if (tabs != null) {
            // Binds the strip to the pager so tab taps and swipes select the same page.
            tabs.setViewPager(pager);
        }

        // Sets the tab title coloring for all tabs that contain 1) a layout 2) a text view
        if (tabs != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                LinearLayout tabsLayout = (LinearLayout) tabs.getChildAt(0);
                for (int j = 0; j < tabsLayout.getChildCount(); j++) {
                    ((TextView) tabsLayout.getChildAt(j))
                            .setTextColor(Color.WHITE);
                }
            }
        }

        // Runs inside setupViews, so the chosen index is only applied to the pager later, in
        // onResume.
        handleLaunchExtras(getIntent());

        todaysProgressLayout = (LinearLayout) findViewById(R.id.ll_todays_progress);
        todaysProgressText = (TextView) findViewById(R.id.txv_todays_progress);
        dashboardMenu = (DashboardMenu) findViewById(R.id.dashboard_menu);
        todaysProgressText.setOnClickListener(this);
        dashboardMenu.setListener(this);
        connectToDoctorIcon = (ImageView) findViewById(R.id.menu_option_connect_to_doctor);
        quitTeamsIcon = (ImageView) findViewById(R.id.menu_option_quit_teams);
        quitFundIcon = (ImageView) findViewById(R.id.menu_option_quit_fund);
        settingsIcon = (ImageView) findViewById(R.id.menu_settings);
        connectToDoctorText = (TextView) findViewById(R.id.menu_text_connect_to_doctor);

        // If the current person has an organisation id, its asset record is looked up, and a
        // provider id of 1 switches to the alternative doctor text. Otherwise the text set by the
        // layout stays until onActivityResult handles request 101.
        if (connectToDoctorText != null && !TextUtils.isEmpty(PersonManager.getInstance().getCurrentPerson().getOrganizationId())) {
            AssetDao assetDao = new AssetDao(this);
            Record record = (Record) assetDao.findById(PersonManager.getInstance().getCurrentPerson().getOrganizationId());
            if (record != null) {
                // Assumes that the content of a record found by an organisation id is an
                // OrganisationInfo.
                OrganisationInfo orgInfo = (OrganisationInfo) record.getContent();
                if (orgInfo.getProviderId() == 1) {
                    connectToDoctorText.setText(R.string.menu_connect_to_a_doctor_alternative);
                }
            }
        }
    }

    /**
     * Shows the "menu" string while the dashboard menu is visible and the quit status string
     * otherwise. onClick compares the label against the quit status string to decide whether to
     * send extra events.
     */
    private void updateLabel() {
        todaysProgressText.setText(dashboardMenu.isMenuVisible() ? getString(R.string.menu) : getString(R.string.quit_status));
    }

    /**
     * Sends the button event to the global tracker and again with the landing screen name.
     * onSelected logs its own CONNECT_TO_A_DOCTOR pair before calling this, so one selection
     * produces both pairs.
     */
    private void openHcpConnect() {
        GAUtil gaUtil = GAUtil.getInstance(this);
        gaUtil.sendGAEventToTracker(GAEvents.CONNECT_TO_A_DOCTOR_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
        gaUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.CONNECT_TO_A_DOCTOR_BUTTON, "Landing Screen", "internal");
        startActivity(new Intent(this, HCPConnectActivity.class));
    }

    /**
     * Non-quitters, including a null user, go to the supporter friends screen with no events sent.
     * Quitters log the friends and quit teams button events and open FriendsActivity with
     * user_type 1002, the same value onActivityResult passes for quitters.
     */
    private void openFriends() {
        Intent intent = null;
        if (user == null || !user.isQuitterFlag()) {
            intent = new Intent(this, SupporterFriendsActivity.class);
        } else {
            GAUtil gaUtil = GAUtil.getInstance(this);
            gaUtil.sendGAEventToTracker(GAEvents.FRIENDS_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
            gaUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.FRIENDS_BUTTON, "Landing Screen", "internal");
            GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.QUIT_TEAMS_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.QUIT_TEAMS_BUTTON, "Landing Screen", "internal");
            intent = new Intent(this, FriendsActivity.class);
            intent.putExtra("user_type", 1002);
        }
        startActivity(intent);
    }

    private void openQuitFund() {
        startActivity(new Intent(this, QuitFundActivity.class));
    }

    /**
     * Refreshes user, then sends the ten-day message when the person is a quitter, the start
     * timestamp is more than ten days old and no quit goal end date is stored (-1). It then
     * records the trigger under the key that onResume checks before calling this method.
     */
    private void checkTenDayReminder() {
        user = PersonManager.getInstance().getCurrentPerson();

        if (user.isQuitterFlag() && DateUtils.isOlderThanTenDays(AppUtils.getInstance().getStartTimestamp()) && SharedPreferencesStore.getQuitGoalEndDate() == -1) {
            AppUtils.getInstance().sendMessage(
                    getResources().getString(R.string.ten_days_active, user.getFirstName()),
                    "No"
            );

            SharedPreferencesStore.setNotificationTriggeredOn(1222);
        }
    }

    /**
     * Only the first page lets the fab follow the offset; every other page moves it back to 0. For
     * example, -120 on page 0 animates the fab to -120, while the same call on page 2 animates it
     * to 0.
     */
    public void updateFabOffset(float verticalOffset) {
        if (pager.getCurrentItem() == 0) {
            ViewAnimations.animateTranslationY(fab, verticalOffset);
        } else {
            ViewAnimations.animateTranslationY(fab, 0.0f);
        }
    }

    @Override
    public void onSelected(DashboardMenu.Selection selection) {
        // Selections are ignored while isVisibleState is true, which is the same state in which
        // tapping the label expands the panel.
        if (slidingPanel.isVisibleState()) return;

        switch (selection) {
            // This case only refreshes the label text; nothing is opened or logged.
            case MOOD_RING:
                updateLabel();
                break;
            case QUIT_TEAMS:
                GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.QUIT_TEAMS, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.QUIT_TEAMS, "Landing Screen", "internal");
                openFriends();
                GAUtil.getInstance(getApplicationContext()).trackScreenName("Quit Team");

                break;
            case QUIT_FUND:
                GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.QUIT_FUND, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.QUIT_FUND, "Landing Screen", "internal");
                openQuitFund();
                GAUtil.getInstance(getApplicationContext()).trackScreenName("Quit Fund");
                break;
            case SETTINGS:
                GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.SETTINGS, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.SETTINGS, "Landing Screen", "internal");
                openProfileSettings();
                GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Share Settings Screen");
                break;
            case CONNECT_TO_DOCTOR:
                GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.CONNECT_TO_A_DOCTOR, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.CONNECT_TO_A_DOCTOR, "Landing Screen", "internal");
                openHcpConnect();
                break;
            // Any selection not handled above only shows a short toast with its name.
            default:
                Toast.makeText(this, "Selection : " + selection, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    protected void onPfizerError(PfizerError error) {
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {
    }

    /**
     * Lets the base class handle the message first. The share event opens the contact picker with
     * request code 16, whose result onActivityResult turns into an invite dialog, and
     * ShowInnerCircle switches the pager to tab 1.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent data) {
        super.onPfizerMessage(message, data);
        switch (message) {
            case ShareAppEvent:
                AppUtils.pickContact(this, 16);
                break;
            case ShowInnerCircle:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected Class getParentClass() {
        return null;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_dashboard;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected String getLogTag() {
        return className;
    }

    /**
     * Menu listener callback that swaps the progress layout background between two drawables
     * according to visibility.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            todaysProgressLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_top_2));
        } else {
            todaysProgressLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.todays_progress_button));
        }
    }

    /**
     * The photo helper gets the first look, and when it consumes the result the profile picture is
     * redrawn and the contact branch is skipped. Request 101 is checked separately, whatever the
     * first branch did.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (ProfileImageHelper.handlePhotoResult(this, requestCode, resultCode, data, true)) {
            ProfileImageHelper.showProfilePicture(this, this.profileImage);
        } else if (requestCode == 16
                && resultCode == Activity.RESULT_OK) {
            // 1002 for quitters and 1001 for everyone else, matching the user_type that
            // openFriends sends for quitters.
            int type = PersonManager.getInstance().getCurrentPerson().isQuitterFlag() ? 1002
                    : 1001;
            activityResultHelper.showInviteDialog(data, type);
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // KEY_IS_PROVIDER equal to 1 selects the alternative text. Any other value, including
            // a missing extra (default 0), restores the standard text, which setupViews never
            // does.
            if (data.getIntExtra("KEY_IS_PROVIDER", 0) == 1) {
                connectToDoctorText.setText(R.string.menu_connect_to_a_doctor_alternative);
            } else {
                connectToDoctorText.setText(R.string.menu_connect_to_a_doctor);
            }
        }
    }

    /**
     * The profile image opens the photo picker, and the progress label toggles the sliding panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_profile_dashboard:
                ProfileImageHelper.showPhotoPicker(this, true);
                break;
            case R.id.txv_todays_progress:
                GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.QUIT_STATUS_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.QUIT_STATUS_BUTTON, "Landing Screen", "internal");
                // The extra QUIT_STATUS pair is sent only while the label reads the quit status
                // string, so taps while it reads "menu" send just the button pair.
                if (todaysProgressText.getText().equals(getString(R.string.quit_status))){
                    GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.QUIT_STATUS, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.QUIT_STATUS, "Landing Screen", "internal");
                }
                // When isVisibleState is true, MenuExpanded is broadcast, the arrow swaps to down,
                // the panel expands over 300 ms and the menu icons bounce: four (with the doctor
                // icon) for quitters, three for others. Otherwise the panel collapses, with page 0
                // broadcasting MenuCollapsed and other pages resetting the fab.
                if (slidingPanel.isVisibleState()) {
                    QCApplication.sendMessageBroadcast(PfizerMessage.MenuExpanded);

                    todaysProgressIcon.startAnimation(AnimationUtils2.createSwapAnimation(todaysProgressIcon,
                            R.drawable.ic_arrow_drop_down_red));
                    slidingPanel.expand(300);
                    if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                        ViewAnimations.bounceFourViews(connectToDoctorIcon, quitTeamsIcon, quitFundIcon, settingsIcon, this);
                    } else {
                        ViewAnimations.bounceThreeViews(quitFundIcon,quitTeamsIcon,settingsIcon,this);
                    }
                } else {
                    if (pager.getCurrentItem() == 0) {
                        QCApplication.sendMessageBroadcast(PfizerMessage.MenuCollapsed);
                    } else {
                        updateFabOffset(0.0f);
                    }
                    todaysProgressIcon.startAnimation(AnimationUtils2.createSwapAnimation(todaysProgressIcon,
                            R.drawable.ic_arrow_drop_up_red));
                    slidingPanel.collapse(300);
                }
                break;
        }
    }

    /**
     * For a quitter on tab 0 or 1 in landscape, the orientation is freed and QuitPlanActivity
     * opens with m_panel_helper 1 when isVisibleState is false and -1 otherwise, plus the menu
     * visibility. Every other configuration locks portrait. The super call comes after that
     * decision.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && user != null && user.isQuitterFlag() && (pager.getCurrentItem() == 0 || pager.getCurrentItem() == 1)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Intent intent = new Intent(this, QuitPlanActivity.class);
            intent.putExtra("DisplayMenuItems", true);
            intent.putExtra("m_panel_helper", !slidingPanel.isVisibleState() ? 1 : -1);
            intent.putExtra("com.pelletix.us.QuittersCircle.dashboard_menu_state", dashboardMenu.isMenuVisible());
            startActivity(intent);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        ScreenHelper screenHelper = new ScreenHelper(this);
        user = PersonManager.getInstance().getCurrentPerson();
        // Only a supporter who is not also a quitter is locked to portrait; a null user counts as
        // not a supporter.
        boolean isSupporter = user != null && user.isSupporterFlag() && !user.isQuitterFlag();
        if (isSupporter) {
            ScreenHelper.setPortrait(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        reminderPrefs = new SharedPreferencesStore(this);
        activityResultHelper = new ActivityResultHelper(this);
        SharedPreferencesStore.setUserSignedIn(true);
        AppUtils.broadcastJournalUpdate();
        // Must follow the assignment of user above and the creation of reminderPrefs and
        // activityResultHelper.
        setupViews();

        // The startup state is announced as collapsed, matching the up arrow set a few lines
        // below.
        QCApplication.sendMessageBroadcast(PfizerMessage.MenuCollapsed);
        todaysProgressIcon = (ImageView) findViewById(R.id.img_todays_progress);
        // The helper works on the content root and is given the two parent view ids.
        slidingPanel = new ExpandCollapseHelper(findViewById(android.R.id.content), R.id.dashboardInnerCircleParent,
                R.id.dashboardMoodRingParent);
        todaysProgressIcon.setImageResource(R.drawable.ic_arrow_drop_up_red);

        // The extra is removed once read so that later reads of this intent skip it. The default
        // of -1 leaves the panel untouched, and with 1 the panel is expanded only if
        // isVisibleState reports true.
        if (getIntent().getIntExtra("m_panel_helper", -1) == 1) {
            getIntent().removeExtra("m_panel_helper");
            if (slidingPanel.isVisibleState()) {
                todaysProgressIcon.startAnimation(AnimationUtils2.createSwapAnimation(todaysProgressIcon,
                        R.drawable.ic_arrow_drop_down_red));
                slidingPanel.expand(300);
            }
        }

        // Repeats the landscape hand-off from onConfigurationChanged for an activity that starts
        // already in landscape, with the pager still on its initial page because lastTabIndex is
        // applied only in onResume.
        if (screenHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (user != null && user.isQuitterFlag() && (pager.getCurrentItem() == 0 || pager.getCurrentItem() == 1)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                Intent intent = new Intent(this, QuitPlanActivity.class);
                intent.putExtra("DisplayMenuItems", true);
                if (slidingPanel != null) {
                    intent.putExtra("m_panel_helper", !slidingPanel.isVisibleState() ? 1 : -1);
                }
                intent.putExtra("com.pelletix.us.QuittersCircle.dashboard_menu_state", dashboardMenu.isMenuVisible());
                startActivity(intent);
            }
        }

        // The menu state extra defaults to true, so only an intent carrying an explicit false
        // refreshes the label here.
        if (!getIntent().getBooleanExtra("com.pelletix.us.QuittersCircle.dashboard_menu_state", true)) {
            updateLabel();
        }

        // A "t&c" value of 1 shows the changed-to-quitter dialog; any other value or a missing
        // extra shows nothing.
        if (getIntent().getIntExtra("t&c", -1) == 1) {
            AlertDialogFragment
                    .newInstance(getString(R.string.changed_to_quitter),
                            getString(R.string.ok)).show(getSupportFragmentManager(),
                    className);
        }

        if (user.isQuitterFlag()) {
            setupCheckInFab();
        }
        GAUtil.getInstance(QCApplication.getInstance())
                .trackScreenName("Landing Screen");

        // Dispatches 779 only when FETCH_QUITTER is explicitly true.
        if (getIntent().getBooleanExtra("FETCH_QUITTER", false)) {
            IntentDispatcher.dispatch(779);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(emptyReceiver);

        super.onDestroy();
    }

    /**
     * The new tab index takes effect in onResume, which follows onNewIntent in the activity
     * lifecycle.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchExtras(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Jump.c(this);
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateChannelReceiver);
        // Saved into the static field so that the next onResume, even of a new instance, returns
        // to this page.
        lastTabIndex = pager.getCurrentItem();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenHelper screenHelper = new ScreenHelper(this);
        // Resuming on tab 2 in portrait changes nothing. Resuming on tab 0 or 1, or in landscape,
        // locks portrait, and after 2000 ms the orientation is freed only if the pager is then on
        // tab 0 or 1. A landscape resume on tab 2 therefore stays locked.
        if (screenHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                || pager.getCurrentItem() == 0
                || pager.getCurrentItem() == 1) {
            // Lock to portrait, then let the first two tabs rotate again after a delay
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (pager.getCurrentItem() == 0 || pager.getCurrentItem() == 1) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                    },
                    2000
            );
        }

        try {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.urbanairship.push.sample.ACTION_UPDATE_CHANNEL");
            broadcastManager.registerReceiver(updateChannelReceiver, filter);
            // The static loggingEnabled flag on the application makes the friend refresh and this
            // batch run once per process; tokenRefreshing is set before the refresh starts.
            if (!QCApplication.loggingEnabled) {
                QCApplication.loggingEnabled = true;
                QCApplication.tokenRefreshing.set(true);
                FriendSyncManager.getInstance().refreshFriends();
                QCApplication.getInstance().runBatch(102, null,160);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProfileImageHelper.showProfilePicture(this, profileImage);

        // Applies the index chosen by handleLaunchExtras or saved by onPause, leaving the pager
        // untouched at -1.
        if (lastTabIndex != -1) {
            pager.setCurrentItem(lastTabIndex);
        }

        // The ten-day check runs only while no trigger is recorded under this key, which
        // checkTenDayReminder sets once it sends the message.
        if (SharedPreferencesStore.getNotificationTriggeredOn(1222) == -1) {
            checkTenDayReminder();
        }
    }

}
