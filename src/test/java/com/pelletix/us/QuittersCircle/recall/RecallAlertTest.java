/*
 * Drives the recall check through real screen resumes. setUp starts a local HTTPS service once, on
 * a free port, and points RecallManager at its status path. Each test first PUTs the status the
 * service should answer. resumeScreenWith then builds TakeOverActivity and idles the main looper
 * until the check task's private running flag clears. The tests read what the check left behind:
 * the latest alert dialog, or the next activity started on the application. Every controller built
 * is kept in shown so that tearDown can destroy it.
 */
package com.pelletix.us.QuittersCircle.recall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pelletix.recall.AlertIntents;
import com.pelletix.recall.RecallManager;
import com.pelletix.recall.config.RecallServerConfig;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.TakeOverActivity;
import com.pelletix.us.QuittersCircle.activities.AlertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import standin.webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen's resume runs the recall check against the recall service (its own
 * stand-in here, so that its status is this test's alone). A current version shows nothing, a
 * version below the minimum the version-conflict dialog, a recalled one the alert screen.
 * The app's version is the manifest's, 4.0.0.
 */
@RunWith(RobolectricTestRunner.class)
public class RecallAlertTest {

    /**
     * Zero until the first setUp runs; once it is set, later setUp calls skip starting the
     * service, so the tests in this loaded class share one service.
     */
    private static int port;
    private QCApplication app;
    /**
     * Each controller a test builds (the resumed screen and any alert screen) goes here so
     * tearDown can end it.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (port == 0) {
            // Port 0 lets the OS pick any free port; the socket closes at the end of the try
            // block, before the service binds that port.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            WebServiceStandIn.ensureStarted(port);
        }
        app = (QCApplication) RuntimeEnvironment.getApplication();
        // As QCApplication.onCreate does, with this test's own recall service.
        RecallManager.init(app, AlertActivity.class,
                new RecallServerConfig("recall-status.example", "https://localhost:" + port + "/recall/status"),
                1296000000L);
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle for each controller the test built.
        for (ActivityController<?> controller : shown) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void currentVersionShowsNoAlert() throws Exception {
        resumeScreenWith("4.0.0", false);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versionBelowTheMinimumShowsTheVersionConflictAlert() throws Exception {
        // The minimum is above 4.0.0 in its second part (10 against 0), so the check must answer
        // with the dialog and start no activity.
        resumeScreenWith("4.10.0", false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_version_conflict), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recalledAppShowsTheRecallAlert() throws Exception {
        // A minimum of 1.0.0 is below the app's version, so only the recalled flag can open the
        // alert screen.
        resumeScreenWith("1.0.0", true);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the recall opens the alert screen", started);
        assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the test builds
        // AlertActivity from that intent to inspect its views.
        ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class, started).setup();
        shown.add(alert);
        Toolbar toolbar = alert.get().findViewById(R.id.toolbar_alert);
        assertEquals(app.getString(R.string.title_recalled_conflict), toolbar.getTitle().toString());
        assertEquals(app.getString(R.string.body_recalled_conflict),
                ((TextView) alert.get().findViewById(R.id.txv_alert_body)).getText().toString());

        // There is no way past it: back leaves the app.
        alert.get().onBackPressed();
        assertTrue(alert.get().isFinishing());
    }

    /** Sets the recall service's answer, resumes a screen and waits for its check to finish. */
    private void resumeScreenWith(String minVersion, boolean recalled) throws Exception {
        // The status is PUT before the screen resumes so the check reads it; the JSON is built by
        // concatenation, so minVersion must contain no quote.
        put("{\"appId\":\"recall-status.example\",\"minVersion\":\"" + minVersion + "\",\"recalled\":" + recalled
                + ",\"decommissioned\":false}");
        // Drops activities recorded earlier, so getNextStartedActivity sees only what this check
        // starts.
        shadowOf(app).clearNextStartedActivities();
        shown.add(Robolectric.buildActivity(TakeOverActivity.class).setup());
        long end = System.currentTimeMillis() + 20000;
        // getBoolean(null) reads a static field; the loop gives up after 20 seconds, and each pass
        // idles the main looper to run what the check has queued on it.
        while (runningFlag().getBoolean(null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs work queued just as the flag cleared; on a timeout the hasValidated
        // assertion reports the failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the check has answered", RecallManager.hasValidated());
    }

    private static Field runningFlag() throws Exception {
        // setAccessible lets the test read the field whatever its access.
        Field running = Class.forName("com.pelletix.recall.RecallCheckTask").getDeclaredField("running");
        running.setAccessible(true);
        return running;
    }

    private static void put(String json) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + port + "/recall/status").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; any code other than 200
        // fails the test before a screen resumes.
        assertEquals(200, connection.getResponseCode());
    }
}
