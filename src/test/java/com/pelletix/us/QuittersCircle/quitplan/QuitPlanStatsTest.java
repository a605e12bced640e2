package com.pelletix.us.QuittersCircle.quitplan;

import android.content.Intent;
import android.widget.TextView;

import com.pelletix.testing.AppDriver;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.QuitPlanHost;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The quit-plan counters (QpDashboard) from the smoke metrics the web service computes,
 * and their pop-up. One test: the metrics fetched are kept for the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitPlanStatsTest {

    private static final long DAY = 86400000L;
    private QuitPlanHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * A quitter who quit ten days ago, smoking 20 a day at 10.00 a pack, sees ten smoke-free days
     * and 100 saved, in the dashboard and its smoke-free pop-up; both pop-ups share to the Inner Circle.
     */
    @Test
    public void tenDaysAfterTheQuitDateTheDashboardShowsTenSmokeFreeDaysAndTheSavings() throws Exception {
        JSONObject quitDate = new JSONObject().put("eventType", "addMilestone").put("attributes", new JSONObject()
                .put("milestoneType", 3).put("milestoneDate", DateUtils.formatIsoTimestampUtc(System.currentTimeMillis() - 10 * DAY))
                .put("isActive", 1));
        host = QuitPlanHost.newQuitter(new JSONObject().put("quitHistoryAnswer2", 20).put("quitHistoryAnswer6", 10.00), 12, quitDate);
        long end = System.currentTimeMillis() + 10000;
        while (!"10".equals(text(R.id.smoke_free_days_count)) && System.currentTimeMillis() < end) {
            BackgroundWork.settle(200);
        }

        assertEquals("10", text(R.id.smoke_free_days_count));
        assertEquals("100", text(R.id.dollars_saved_count));

        // The pop-ups, tapped as a finger does on a dashboard of the same process: each one's share
        // icons take a tap, and both share to the Inner Circle.
        host.close();
        AppDriver app = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("LAUNCH_QUITPLAN", true));
        app.tap(R.id.ll_smoke_free_layout);
        assertEquals("10", app.<TextView>view(R.id.tvNumOfDays).getText().toString());
        app.tap(R.id.iv_inner_circle).tap(R.id.imgCloseButton)
                .tap(R.id.ll_dollars_saved).tap(R.id.iv_inner_circle);
        host.awaitEvent("innerCircleShare", "smoke-free for 10 days");
        host.awaitEvent("innerCircleShare", "saved $100.00");
        app.close();
    }

    private String text(int id) {
        return ((TextView) host.dashboard.findViewById(id)).getText().toString();
    }
}
