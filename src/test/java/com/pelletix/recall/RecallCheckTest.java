package com.pelletix.recall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelletix.recall.config.RecallServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import standin.webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recall module on its own (plain Application): a screen built on RecallActivity comes to the
 * foreground, ActivityTracker has it run the check, RecallServerConfig reads the answer from the
 * web service stand-in over HTTPS, and the screen opens the alert class with the matching type;
 * the answer is kept for a start without a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecallCheckTest {

    /** A screen gated by the recall check. */
    public static class GatedScreen extends RecallActivity {
    }

    /** The alert screen class handed to RecallManager.init. */
    public static class AlertScreen extends Activity {
    }

    private static int port;
    private ActivityController<GatedScreen> screen;

    @Before
    public void setUp() throws Exception {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            WebServiceStandIn.ensureStarted(port);
        }
        Application app = RuntimeEnvironment.getApplication();
        RecallManager.init(app, AlertScreen.class,
                new RecallServerConfig("recall-status.example", "https://localhost:" + port + "/recall/status"),
                1296000000L);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static void answer(String minVersion, boolean recalled, boolean decommissioned) throws Exception {
        String json = "{\"appId\":\"recall-status.example\",\"minVersion\":\"" + minVersion
                + "\",\"recalled\":" + recalled + ",\"decommissioned\":" + decommissioned + "}";
        HttpsURLConnection put = (HttpsURLConnection)
                new URL("https://localhost:" + port + "/recall/status").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
        put.disconnect();
    }

    /** Brings a gated screen to the foreground and returns the alert it opened, or null. */
    private Intent foregroundScreen() throws Exception {
        screen = Robolectric.buildActivity(GatedScreen.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!RecallManager.hasValidated() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    private static void assertAlert(Intent alert, String type) {
        assertNotNull("an alert opens", alert);
        assertEquals(AlertScreen.class.getName(), alert.getComponent().getClassName());
        assertEquals(type, alert.getStringExtra(AlertIntents.INTENT_ALERT_TYPE));
    }

    @Test
    public void aRecalledAppShowsTheRecallAlertAlsoWhenOffline() throws Exception {
        answer("1.0.0", true, false);

        assertAlert(foregroundScreen(), AlertIntents.INTENT_ALERT_RECALLED);

        // The cached answer keeps the app recalled without a network.
        screen.pause().stop().destroy();
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertAlert(foregroundScreen(), AlertIntents.INTENT_ALERT_RECALLED);
    }
}
