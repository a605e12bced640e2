package com.pelletix.us.QuittersCircle.quitplan;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.SignedIn;
import com.pelletix.testing.StandIn;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanPagerAdapter;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFragment;
import com.pelletix.us.QuittersCircle.quitplan.pagers.QuitPlanPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 13, end to end: with the quit-plan tile assets on the web service (the stand-in's), a quitter
 * who has just registered opens the Quit Plan tab; the dashboard downloads the tiles, the rule engine
 * decides each, and the carousel shows the tiles whose rules hold and not the others.
 */
@RunWith(RobolectricTestRunner.class)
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
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("LAUNCH_QUITPLAN", true)).setup().get();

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
