package com.pelletix.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would: starts the launcher, follows the activities the app starts and
 * finishes, taps and types on the screen shown (a showing dialog first), and lets the app's
 * background work settle after each action.
 */
public final class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the app from its launcher, as the home screen does, and follows it until it rests. */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        Intent launch = driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName());
        driver.start(launch);
        return driver.settle();
    }

    /** Starts the app at one screen, as a notification or a link does, and follows it until it rests. */
    public static AppDriver open(Intent intent) {
        AppDriver driver = new AppDriver();
        driver.start(intent);
        return driver.settle();
    }

    /** The screen shown. */
    public Activity screen() {
        return stack.peek().get();
    }

    /** Fails, telling what is shown instead, unless the screen shown is of the type. */
    public AppDriver assertScreen(Class<? extends Activity> expected) {
        assertEquals(describe(), expected, screen().getClass());
        return this;
    }

    /** The screen shown, its texts, a showing dialog's texts and the last toast. */
    public String describe() {
        StringBuilder out = new StringBuilder(screen().getClass().getSimpleName()).append(": ");
        texts(screen().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out.append(" [dialog] "));
        }
        return out.append(" [toast] ").append(ShadowToast.getTextOfLatestToast()).toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof TextView && view.isShown() && ((TextView) view).getError() != null) {
            out.append("[error] ").append(((TextView) view).getError()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public AppDriver tap(int id) {
        View view = view(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id) + " on " + screen().getClass().getSimpleName(), view);
        view.performClick();
        return settle();
    }

    public AppDriver type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return settle();
    }

    /** A view of the showing dialog, else of the screen shown. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return (T) (found != null ? found : screen().findViewById(id));
    }

    /** Lets the given time pass on the main looper's clock, frame by frame (delayed steps, animations), then settles. */
    public AppDriver waitFor(long ms) {
        for (long passed = 0; passed < ms; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            layout();
        }
        return settle();
    }

    /** The layout pass of a frame on the screen shown, which Robolectric leaves pending here (e.g. after a view's animation ends). */
    private void layout() {
        View decor = screen().getWindow().getDecorView();
        if (decor.isLayoutRequested()) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        }
    }

    /** Presses back on the screen shown. */
    public AppDriver back() {
        screen().onBackPressed();
        return settle();
    }

    /** Closes every screen of the app, as when its task is removed. */
    public void close() {
        for (boolean top = true; !stack.isEmpty(); top = false) {
            ActivityController<? extends Activity> gone = stack.pop();
            (top ? gone.pause().stop() : gone).destroy();
        }
        shadowOf(app).clearNextStartedActivities();
        BackgroundWork.settle(5000);
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (boolean top = true; clearTask && !stack.isEmpty(); top = false) {
                ActivityController<? extends Activity> gone = stack.pop();
                gone.get().finish();
                (top ? gone.pause().stop() : gone).destroy();
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            // On a device the intent crosses to the system and back as a parcel; Robolectric hands on the object.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            stack.push(Robolectric.buildActivity(type, delivered).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the work settle, starts what the app starts and closes what it finishes, until it rests. */
    public AppDriver settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            ActivityController<? extends Activity> top = stack.peek();
            boolean closed = false;
            for (ActivityController<? extends Activity> controller : new ArrayDeque<>(stack)) {
                if (controller.get().isFinishing()) {
                    stack.remove(controller);
                    (controller == top ? controller.pause().stop() : controller).destroy();
                    closed = true;
                }
            }
            if (!closed) {
                return this;
            }
            if (!stack.isEmpty() && stack.peek() != top) {
                stack.peek().restart().resume();
            }
        }
        return this;
    }

    /**
     * An account as a person has it after registering on another device: a password account with
     * the sign-in service stand-in (signed out again) and the person's profile on the web service.
     * Returns the janrain id.
     */
    public static String registeredAccount(String email, String password, String firstName, String lastName, boolean quitter) throws Exception {
        JSONObject user = new JSONObject().put("email", email).put("password", password)
                .put("givenName", firstName).put("familyName", lastName).put("displayName", firstName);
        Jump.a(user, null, new Jump.SignInResultHandler() {
            @Override
            public void a() {
            }

            @Override
            public void a(SignInError error) {
                throw new AssertionError(error.toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        String janrainId = Jump.o().getString("uuid");
        JSONObject attributes = new JSONObject().put("isQuitter", quitter).put("isSupporter", !quitter)
                .put("isOptIn", false).put("showDailyLogPopup", true).put("startAt", "480").put("endAt", "1320")
                .put("registrationTimestamp", DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()))
                .put("userRegisteredOnVersion", 4.2).put("birthday", "January 15, 1980").put("gender", "Female").put("platform", "Android");
        JSONObject person = new JSONObject().put("janrainId", janrainId).put("firstName", firstName)
                .put("lastName", lastName).put("email", email).put("attributes", attributes);
        HttpsURLConnection connection = connect("/person");
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-JANRAIN-TOKEN-ID", Jump.q());
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(person.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(201, connection.getResponseCode());
        Jump.a(RuntimeEnvironment.getApplication());
        return janrainId;
    }

    private static HttpsURLConnection connect(String path) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:8443/api" + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("stand-in-account:stand-in-secret".getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    /**
     * Waits for the job work, the main looper, TaskRunner's pool, the AsyncTasks and loaders the
     * screens run and the application's executor (RESTUtil's calls): the web calls behind a tap.
     */
    private static void idle() {
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor appWork = (ThreadPoolExecutor) QCApplication.getInstance().getExecutor();
        ThreadPoolExecutor loaders;
        try {
            loaders = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long end = System.currentTimeMillis() + 30000;
        do {
            BackgroundWork.settleWithTasks(Math.max(1, end - System.currentTimeMillis()));
        } while ((busy(asyncTasks) || busy(loaders) || busy(appWork)) && System.currentTimeMillis() < end);
        BackgroundWork.settleWithTasks(Math.max(1, end - System.currentTimeMillis()));
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** GET from the web service stand-in, as the app's own client reads it; null when not found. */
    public static Object webService(String path) throws IOException, JSONException {
        HttpsURLConnection connection = connect(path);
        if (connection.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(out);
        }
        String body = out.toString(StandardCharsets.UTF_8.name()).trim();
        return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
    }
}
