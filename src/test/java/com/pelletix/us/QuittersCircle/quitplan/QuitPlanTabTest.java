package com.pelletix.us.QuittersCircle.quitplan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.HostEvents;
import com.pelletix.testing.QuitPlanHost;
import com.pelletix.testing.SignedIn;
import com.pelletix.testing.StandIn;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanPagerAdapter;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFragment;
import com.pelletix.us.QuittersCircle.quitplan.pagers.QuitPlanPager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * End to end: with the quit-plan tile assets on the web service (the stand-in's), a quitter
 * who has just registered opens the Quit Plan tab; the dashboard downloads the tiles, the rule engine
 * decides each, and the carousel shows the tiles whose rules hold and not the others.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // they share the app's static state: the first sees a new quitter's tiles
public class QuitPlanTabTest {

    /** Their rules hold for anyone registered: "now is after the registration". */
    private static final List<String> HOLD = Arrays.asList("WN_CT1", "SQD_MT1", "RTQ_AT1", "ST_AT3");
    /**
     * Their rules need more than two days since registration, a check-in, a quit date, a smoke-free
     * streak: none holds for a new quitter.
     */
    private static final List<String> DO_NOT_HOLD = Arrays.asList("VQC_AT2", "CHP_CT1", "QD_MT3", "COC_MT4", "3MS_CT2");

    @Test
    public void aNewQuitterSeesTheTilesWhoseRulesHoldAndNotTheOthers() throws Exception {
        signInNewQuitter();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("LAUNCH_QUITPLAN", true)).setup();
        DashboardActivity dashboard = controller.get();

        long end = System.currentTimeMillis() + 30000;
        List<String> shown = shown(dashboard);
        while (!shown.containsAll(HOLD) && System.currentTimeMillis() < end) {
            BackgroundWork.settle(200);
            shown = shown(dashboard);
        }

        assertTrue(shown.toString(), shown.containsAll(HOLD));
        for (String tile : DO_NOT_HOLD) {
            assertFalse(tile + " in " + shown, shown.contains(tile));
        }
        // Closed, so that it stops listening to the app's broadcasts in the next tests.
        controller.pause().stop().destroy();
        BackgroundWork.settle(1000);
    }

    @Test
    public void aDismissedTileLeavesTheCarouselAndTheWebServiceHasItsState() throws Exception {
        QuitPlanHost host = QuitPlanHost.newQuitter(new JSONObject());
        Record tile = host.inCarousel("TIP_CT3");

        turnTo(host, tile).getView().findViewById(R.id.btnDismiss).performClick();
        BackgroundWork.settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(500);

        assertFalse(shown(host.dashboard).contains("TIP_CT3"));
        JSONObject state = host.awaitEvent("setTileState", tile.getId()).getJSONObject("attributes");
        assertEquals(2, state.getInt("isActive"));
        host.close();
    }

    @Test
    public void aTimedTileAppearsOnceItsAlarmFires() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            QuitPlanHost host = QuitPlanHost.newQuitter(new JSONObject());
            TileFragment tile = turnTo(host, host.inCarousel("SQD_MT1"));
            // A zone where it is now five minutes before 07:00, the hour QD_MT3 holds from on the quit date.
            long day = 86400000L, now = System.currentTimeMillis();
            long offset = ((7 * 3600000L - 300000L - now % day) % day + day + day / 2) % day - day / 2;
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "QuitMorning"));

            // The quitter picks today as the quit date: its badge tile follows, not QD_MT3 yet.
            tile.getView().findViewById(R.id.btnCalendarDateSelecter).performClick();
            BackgroundWork.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNotNull(host.inCarousel("BDG1_CT2"));
            assertFalse(shown(host.dashboard).contains("QD_MT3"));

            ShadowAlarmManager.ScheduledAlarm alarm = null;
            AlarmManager alarms = (AlarmManager) host.dashboard.getSystemService(Context.ALARM_SERVICE);
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                if ("com.pelletix.us.QuittersCircle.quitplan.TRIGGER_ACCOMPLISHMENT"
                        .equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                    alarm = a;
                }
            }
            assertNotNull("no alarm armed", alarm);
            HostEvents.moveClock(Duration.ofSeconds(301)); // 07:00 passes on the app's clock
            try {
                alarm.operation.send();
                assertNotNull(host.inCarousel("QD_MT3"));
            } finally {
                HostEvents.moveClock(Duration.ofSeconds(-301)); // the real time again, for the test classes after this one
            }
            host.close();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The tile's page, turned to as a finger does (again when the carousel reloads meanwhile), once it shows the tile. */
    private static TileFragment turnTo(QuitPlanHost host, Record tile) throws Exception {
        QuitPlanPager pager = host.dashboard.findViewById(R.id.tilesHolder);
        BackgroundWork.waitFor(() -> {
            pager.setCurrentItem(((QuitPlanPagerAdapter) pager.getAdapter()).findPosition(tile), false);
            return onScreen(host.dashboard.getSupportFragmentManager(), tile.getName()) != null;
        });
        return onScreen(host.dashboard.getSupportFragmentManager(), tile.getName());
    }

    /** The carousel's shown tile of that name. */
    private static TileFragment onScreen(FragmentManager fragments, String name) {
        for (Fragment f : fragments.getFragments()) {
            TileFragment found = f instanceof TileFragment && f.getView() != null && name.equals(((TileFragment) f).getRecord().getName())
                    ? (TileFragment) f : onScreen(f.getChildFragmentManager(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The names of the tiles in the carousel, in its order. */
    private static List<String> shown(DashboardActivity dashboard) {
        List<String> names = new ArrayList<>();
        QuitPlanPager pager = dashboard.findViewById(R.id.tilesHolder);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter instanceof QuitPlanPagerAdapter) {
            for (int i = 0; i < adapter.getCount(); i++) {
                TileFragment tile = (TileFragment) ((QuitPlanPagerAdapter) adapter).getItem(i);
                names.add(tile.getRecord().getName());
            }
        }
        return names;
    }

    /** A quitter registered on the web service and signed in, as registration leaves the app. */
    private static void signInNewQuitter() throws Exception {
        String id = "quinn-" + System.nanoTime();
        // Registered on the web service first, as the app's registration does.
        StandIn.call("POST", "/person", new JSONObject().put("janrainId", id).put("firstName", "Quinn").put("lastName", "Plan")
                .put("email", id + "@example.com")
                .put("attributes", new JSONObject().put("isQuitter", true).put("isSupporter", false)));
        SignedIn.janrain(new JSONObject().put("email", id + "@example.com").put("password", "Secret#123"));
        SignedIn.store(SignedIn.person(id, "Quinn", "Plan", true));
        BackgroundWork.settle(1000);
    }
}
