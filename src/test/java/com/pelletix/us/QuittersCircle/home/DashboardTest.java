/*
 * Drives DashboardActivity for a new signed-in quitter under Robolectric: its three pager tabs,
 * the menu items and toolbar actions, the landscape turn to the Quit Plan graph, and the
 * notification badge. Activities started by clicks are read back from Robolectric's record of
 * started intents, often through the opened helper, and are not launched. A screen that must
 * actually run, such as the graph or the notification list, is built separately from that intent
 * or opened through AppDriver. Data is seeded first, either as smoking events in SmokingEventStore
 * or as events posted to the web service, and the screens are then polled with BackgroundWork
 * until their views reflect it.
 */
package com.pelletix.us.QuittersCircle.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.a.c;
import com.pelletix.testing.AppDriver;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.CheckInActivity;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.FriendsActivity;
import com.pelletix.us.QuittersCircle.activities.HCPConnectActivity;
import com.pelletix.us.QuittersCircle.activities.NotificationActivity;
import com.pelletix.us.QuittersCircle.activities.QuitFundActivity;
import com.pelletix.us.QuittersCircle.activities.QuitPlanActivity;
import com.pelletix.us.QuittersCircle.activities.TakeOverActivity;
import com.pelletix.us.QuittersCircle.activities.TermsPrivacyActivity;
import com.pelletix.us.QuittersCircle.activities.UserProfileQuitterSettingsActivity;
import com.pelletix.us.QuittersCircle.fragments.InnerCircleFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.QuitPlanFragment;
import com.pelletix.us.QuittersCircle.fragments.QuitsperationFragment;
import com.pelletix.us.QuittersCircle.model.event.mood2.GradientBarChart;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard of a signed-in quitter: its tabs, the menu items and toolbar actions
 * each opening their screen, the badge of unread notifications, and the landscape chart.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void tabsAndMenuItemsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        HomeUser.signInQuitter();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // Three seconds for the dashboard's startup loads before the pager is inspected.
        BackgroundWork.settle(3000);

        ViewPager pager = dashboard.findViewById(R.id.pager);
        // The pager must hold exactly three pages, matched one by one against the tabs array.
        assertEquals(3, pager.getAdapter().getCount());
        Class<?>[] tabs = {QuitPlanFragment.class, InnerCircleFragment.class, QuitsperationFragment.class};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            BackgroundWork.settle(1000);
            // For a page already created, instantiateItem hands back that fragment, so its class
            // shows which tab sits at position i.
            assertTrue(tabs[i].isInstance(pager.getAdapter().instantiateItem(pager, i)));
        }
        // Back on the first tab before the menu is tried.
        pager.setCurrentItem(0);

        // The menu answers only once the progress panel is opened.
        dashboard.findViewById(R.id.menu_option_quit_fund).performClick();
        // Clicking the quit fund item before the panel is opened starts nothing, so no intent is
        // recorded.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        dashboard.findViewById(R.id.txv_todays_progress).performClick();
        View panel = dashboard.findViewById(R.id.dashboardInnerCircleParent);
        View root = dashboard.getWindow().getDecorView();
        // Up to 50 rounds of 100 ms of main-looper time (5 s), ending once the inner-circle
        // panel's y differs from the mood-ring panel's y, that is, once it has moved.
        for (int i = 0; i < 50 && panel.getY() == dashboard.findViewById(R.id.dashboardMoodRingParent).getY(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The frame a device draws after the panel's animation.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }

        // The friends screen must carry user_type 1002. The 0 default makes a missing extra fail.
        Intent friends = opened(app, dashboard.findViewById(R.id.menu_option_quit_teams), FriendsActivity.class);
        assertEquals(1002, friends.getIntExtra("user_type", 0));
        opened(app, dashboard.findViewById(R.id.menu_option_quit_fund), QuitFundActivity.class);
        opened(app, dashboard.findViewById(R.id.menu_settings), UserProfileQuitterSettingsActivity.class);
        opened(app, dashboard.findViewById(R.id.menu_option_connect_to_doctor), HCPConnectActivity.class);
        // The floating button opens the check-in.
        opened(app, dashboard.findViewById(R.id.fab), CheckInActivity.class);

        Toolbar toolbar = dashboard.findViewById(R.id.toolbar_dashboard);
        // performIdentifierAction runs the item's action as if it had been picked from the toolbar
        // menu.
        toolbar.getMenu().performIdentifierAction(R.id.action_terms, 0);
        assertEquals(TermsPrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_takeover_alert, 0);
        assertEquals(TakeOverActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The notifications item draws its own action view, and its badge button is the control
        // that is clicked.
        opened(app, toolbar.getMenu().findItem(R.id.action_notifications).getActionView().findViewById(R.id.btn_badge),
                NotificationActivity.class);
        // Tearing down and settling lets background work end before the next test starts.
        controller.pause().stop().destroy();
        BackgroundWork.settle(2000);
    }

    @Test
    public void landscapeChartHasOneValuePerDayOfTheMonthFromTheStoredSmokes() {
        HomeUser.signInQuitter();
        // The app's own clock, so the saved smokes fall on the day the chart counts as today.
        long now = DateUtils.getNowMillis();
        // Two events at the same moment, 3 and 2, make today's total 5.
        SmokingEventStore.getInstance().saveEvent(smoked(3, now));
        SmokingEventStore.getInstance().saveEvent(smoked(2, now));
        BackgroundWork.settle(2000);

        // Turned to landscape on the Quit Plan tab, the dashboard opens the graph.
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        BackgroundWork.settle(2000);
        // Clears the intents recorded during setup, so only those after the turn are scanned.
        shadowOf(app).clearNextStartedActivities();
        // "+land" adds the landscape qualifier, and configurationChange applies it to the running
        // dashboard.
        RuntimeEnvironment.setQualifiers("+land");
        dashboard.configurationChange();
        Intent graph = null;
        // Drains every recorded intent and keeps the last one that opens QuitPlanActivity, which
        // is then built with that intent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(QuitPlanActivity.class.getName())) {
                graph = next;
            }
        }
        ActivityController<QuitPlanActivity> plan = Robolectric.buildActivity(QuitPlanActivity.class, graph).setup();
        BackgroundWork.settle(2000);

        GradientBarChart chart = plan.get().findViewById(R.id.bar_chart_quit_plan);
        // The chart's data arrives in the background, so it is polled for up to 100 rounds of 100
        // ms.
        for (int i = 0; i < 100 && chart.getData() == null; i++) {
            BackgroundWork.settle(100);
        }
        Calendar calendar = Calendar.getInstance();
        // The number of days in the current month, e.g. 30 in a 30-day month, which must equal the
        // number of chart entries.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<c> values = chart.getData().j().get(0).h();
        assertEquals(days, values.size());
        // Entries start at day 1, so today is at index day − 1: on the 14th, index 13 must read 3
        // + 2 = 5.
        assertEquals(5f, values.get(calendar.get(Calendar.DAY_OF_MONTH) - 1).a(), 0f);
        float total = 0;
        for (c value : values) {
            total += value.a();
        }
        // A total of 5 over every entry means no other day carries a count.
        assertEquals(5f, total, 0f);
        plan.pause().stop().destroy();
        dashboard.pause().stop().destroy();
        BackgroundWork.settle(2000);
    }

    /** The dashboard turns, to the graph, from its first two tabs only: on the Quitspiration tab it stays in portrait. */
    @Test
    public void onlyTheFirstTwoTabsTurnToTheGraph() {
        HomeUser.signInQuitter();
        Intent dashboard = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        // new Intent(dashboard) copies the intent, so the Quitspiration extra does not stay on the
        // intent reused below for the Quit Plan tab.
        AppDriver app = AppDriver.open(new Intent(dashboard).putExtra("LAUNCH_QUITSPIRATION", true)).waitFor(2000);
        assertFalse(app.turns());
        app.close();
        // Opened on the Quit Plan tab, the dashboard turns to QuitPlanActivity when rotated.
        app = AppDriver.open(dashboard.putExtra("LAUNCH_QUITPLAN", true)).waitFor(2000);
        app.rotate().assertScreen(QuitPlanActivity.class).close();
    }

    @Test
    public void badgeShowsTheUnreadNotificationsStoredAndOpensTheirList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Person me = HomeUser.signInQuitter();
        // Two shares naming this quitter, so the badge should read "2".
        for (int i = 0; i < 2; i++) {
            postShareFromSupporter(me.getJanrainId(), "Keep going " + i);
        }
        // A new process: the first dashboard fetches the event feed.
        QCApplication.loggingEnabled = false;
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar_dashboard);
        // Polls up to 100 rounds of 100 ms for "2", finding the toolbar again each round instead
        // of holding the first view found.
        for (int i = 0; i < 100 && !"2".equals(badge(toolbar).getText().toString()); i++) {
            BackgroundWork.settle(100);
            toolbar = controller.get().findViewById(R.id.toolbar_dashboard);
        }
        assertEquals("2", badge(toolbar).getText().toString());
        assertEquals(View.VISIBLE, badge(toolbar).getVisibility());

        // Seen in the list, they are read: the badge empties.
        opened(app, badge(toolbar), NotificationActivity.class);
        AppDriver list = AppDriver.open(new Intent(app, NotificationActivity.class));
        // Waits until the list shows at least two rows, one per share.
        for (int i = 0; i < 50 && list.<android.widget.ListView>view(R.id.lsv_notification).getChildCount() < 2; i++) {
            BackgroundWork.settle(100);
        }
        // A row must show the notification text, for share 1, and not the sender's generated id.
        assertTrue(list.describe(), list.describe().contains("Sam shared: Keep going 1") && !list.describe().contains("home-supporter"));
        list.close();
        // Pausing and resuming makes the dashboard read the unread count again. With both
        // notifications seen it hides the badge.
        controller.pause().resume();
        BackgroundWork.settle(1000);
        assertEquals(View.INVISIBLE, badge((Toolbar) controller.get().findViewById(R.id.toolbar_dashboard)).getVisibility());
        controller.pause().stop().destroy();
    }

    private static TextView badge(Toolbar toolbar) {
        // The count text sits in the notifications item's action view, beside the badge button.
        return toolbar.getMenu().findItem(R.id.action_notifications).getActionView().findViewById(R.id.txv_badge);
    }

    /** A supporter's inner-circle share that names this quitter among its notification recipients. */
    private static void postShareFromSupporter(String quitterId, String text) throws Exception {
        // The quitter goes in both recipient lists. notificationPostedText is the line the
        // notification list is checked against.
        JSONObject attributes = new JSONObject()
                .put("eventTimestamp", com.pelletix.us.QuittersCircle.Utils.DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()))
                .put("postedText", text).put("userNameText", "Sam").put("letsDoIt", false)
                .put("recipientList", new JSONArray().put(quitterId))
                .put("notificationRecipientList", new JSONArray().put(quitterId))
                .put("notificationPostedText", "Sam shared: " + text);
        JSONObject event = new JSONObject().put("eventType", "innerCircleShare")
                .put("janrainId", "home-supporter-" + System.nanoTime()).put("attributes", attributes);
        String response = new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, event);
        // The raw response text must contain "201" and is not parsed as a status. On failure it
        // becomes the assertion message.
        assertTrue(response, response.contains("201"));
    }

    private static SmokingEvent smoked(int count, long time) {
        // Created and sent at the same moment, with the count as position, owned by the current
        // person. A signed-in current person is required.
        SmokingEvent event = new SmokingEvent();
        event.setCreatedTimestamp(time);
        event.setSentTime(time);
        event.setPosition(count);
        event.setPerson(PersonManager.getInstance().getCurrentPerson().getJanrainId());
        return event;
    }

    private static Intent opened(Application app, View view, Class<? extends Activity> screen) {
        view.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // A missing intent compares as null against the expected name, so it fails as an assertion
        // and not with a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
