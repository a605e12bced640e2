package com.pelletix.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.twitter.sdk.android.a.a_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app, as a device does it, for the tests and for the start command
 * (AppHost): starts the launcher, starts each activity the app starts (oldest first, as a parcelled
 * copy of its intent, honouring CLEAR_TASK, CLEAR_TOP and NO_HISTORY), runs the services it starts,
 * closes what it finishes and hands results back, in Android's lifecycle order; taps and types on
 * the screen shown (only on its dialog while one shows) and waits for the app's background work after each action.
 */
public final class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The screens started for a result, with the intent that asked for it. */
    private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** The intents sent out of the app (share, mail, browser, chooser) since the screen was last shown. */
    private final List<Intent> sent = new ArrayList<>();
    /** What another app (a picker, the permission dialog) was asked for, and by which screen, until it answers. */
    private ShadowActivity.IntentForResult asked;
    private ActivityController<? extends Activity> asker;
    /** The permissions the person denied with "don't ask again". */
    private final Set<String> refused = new HashSet<>();
    private int startId;
    /** Whether what is started next comes from outside the app's screens (a notification's pending intent). */
    private boolean outside;
    /** The last Facebook and Twitter shares shown. */
    private ShareDialog sharedFacebook;
    private a_2.a_3 sharedTwitter;

    private AppDriver() {
        // The device's system apps: its contacts, the chooser that the app's pickers look for and a camera app.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        ComponentName chooser = new ComponentName("android", "Chooser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter chooses = new IntentFilter(Intent.ACTION_CHOOSER);
        chooses.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, chooses);
        // The device is a phone: it can call and text.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ComponentName camera = new ComponentName("com.android.camera", "Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, captures);
    }

    /** Starts the app from its launcher, as the home screen does, and follows it until it rests. */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        return driver.follow(driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName()));
    }

    /**
     * The device after a restart (Reboot): Android runs the app's enabled BOOT_COMPLETED receivers,
     * and when their work is done the person starts the app from its launcher.
     */
    public static AppDriver reboot() throws Exception {
        AppDriver driver = new AppDriver();
        Reboot.bootCompleted(driver.app);
        driver.settle();
        return driver.follow(driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName()));
    }

    /** Closes every screen, then starts the app from its launcher again on the same device, as a person does. */
    public AppDriver relaunch() {
        close();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app at one screen, as a notification or a link does, and follows it until it rests. */
    public static AppDriver open(Intent intent) {
        return new AppDriver().follow(intent);
    }

    private AppDriver follow(Intent intent) {
        start(intent, -1);
        return settle();
    }

    /** The screen shown; null once the app has closed. */
    public Activity screen() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Fails, telling what is shown instead, unless the screen shown is of the type. */
    public AppDriver assertScreen(Class<? extends Activity> expected) {
        assertEquals(describe(), expected, screen() == null ? null : screen().getClass());
        return this;
    }

    /**
     * The screen shown: its activity, each text shown (with its view's id, passwords masked, a field's
     * error), the address each WebView loads, a showing dialog, the last toast and the intents sent out.
     */
    public String describe() {
        if (screen() == null) {
            return "[app closed]\n";
        }
        StringBuilder out = new StringBuilder("== ").append(screen().getClass().getSimpleName()).append('\n');
        texts(screen().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), out.append("  [dialog]\n"));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Intent intent : sent) {
            out.append("  [sent] ").append(describe(intent)).append('\n');
        }
        shares(out);
        if (asked != null) {
            out.append("  [asks] ").append(describe(asked.intent)).append('\n');
        }
        return out.toString();
    }

    /** As describe, and forgets the toast and the intents sent, so that the next one shows only what is new. */
    public String show() {
        String shown = describe();
        ShadowToast.reset();
        sent.clear();
        sharedFacebook = ShareDialog.getLastShare();
        sharedTwitter = a_2.getLastShare();
        return shown;
    }

    /** A share made since the screen was last shown, as the share dialog (Facebook's, the tweet composer) shows it. */
    private void shares(StringBuilder out) {
        ShareDialog facebook = ShareDialog.getLastShare();
        if (facebook != null && facebook != sharedFacebook) {
            ShareLinkContent content = facebook.getContent();
            out.append("  [shared] facebook ").append(content.getQuote() != null ? content.getQuote() + " " : "").append(content.getContentUrl()).append('\n');
        }
        a_2.a_3 twitter = a_2.getLastShare();
        if (twitter != null && twitter != sharedTwitter) {
            out.append("  [shared] twitter ").append(twitter.getText() != null ? twitter.getText() + " " : "").append(twitter.getUrl() != null ? twitter.getUrl() : "").append('\n');
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        View image = view.getParent() instanceof AdapterView && find(view, v -> v instanceof TextView && ((TextView) v).getText().length() > 0) == null
                ? find(view, v -> v instanceof ImageView) : null;
        if (image != null) { // an item without text (a quit card): its image
            line(image, "(" + (image.getContentDescription() != null ? image.getContentDescription() : "image") + ")", out);
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText().length() > 0 ? images(text.getText()) : text.getHint();
            if (text.getText().length() > 0 && text.getTransformationMethod() instanceof PasswordTransformationMethod) {
                value = text.getText().toString().replaceAll(".", "*");
            }
            if (view instanceof CompoundButton) {
                value = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + (value == null ? "" : value);
            }
            if (value != null && value.length() > 0) {
                line(view, value, out);
            }
            if (text.getError() != null) {
                out.append("    [error] ").append(text.getError()).append('\n');
            }
        }
        if (view.isClickable() && !(view instanceof TextView) && view.getId() >>> 24 == 0x7f) {
            line(view, view.getContentDescription() != null ? "(" + view.getContentDescription() + ")" : "(button)", out);
        }
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().size() > 0) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < ((Toolbar) view).getMenu().size(); i++) {
                items.add(String.valueOf(((Toolbar) view).getMenu().getItem(i).getTitle()));
            }
            line(view, "[menu] " + String.join(", ", items), out);
        }
        if (view instanceof WebView && WebPages.describe((WebView) view) != null) {
            String[] page = WebPages.describe((WebView) view).split("\n");
            line(view, page[0], out);
            for (int i = 1; i < page.length; i++) {
                out.append(page[i]).append('\n');
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The text with each image in it (an emoji, a sticker) as (image its-source), or (blank image) where it has no picture. */
    private static CharSequence images(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return text;
        }
        Spanned spanned = (Spanned) text;
        StringBuilder out = new StringBuilder(text);
        ImageSpan[] images = spanned.getSpans(0, text.length(), ImageSpan.class);
        Arrays.sort(images, (a, b) -> spanned.getSpanStart(b) - spanned.getSpanStart(a));
        for (ImageSpan image : images) {
            boolean blank = image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == null;
            out.replace(spanned.getSpanStart(image), spanned.getSpanEnd(image), blank ? "(blank image)" : image.getSource() == null ? "(image)" : "(image " + image.getSource() + ")");
        }
        return out;
    }

    /** Whether the view is shown, and not beside the screen (as a pager's other pages are). */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.isShown() && (view.getWidth() == 0 || at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0);
    }

    /**
     * Whether a person misses the view, shown as it is: its middle (of its part on the screen if it is
     * wider, as a strip) is beside the screen (on a neighbouring page), or an opaque view drawn over it
     * hides it (a later or higher sibling of it or of a parent, as the tabs over the closed menu).
     */
    private static boolean outOfSight(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int width = view.getRootView().getWidth(), y = at[1] + view.getHeight() / 2;
        int x = view.getWidth() > width ? (Math.max(at[0], 0) + Math.min(at[0] + view.getWidth(), width)) / 2 : at[0] + view.getWidth() / 2;
        if (x < 0 || x >= width) {
            return true;
        }
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View other = parent.getChildAt(i);
                boolean above = other.getZ() > child.getZ() || other.getZ() == child.getZ() && i > parent.indexOfChild(child);
                if (above && opaqueAt(other, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the view, or one shown in it, is opaque at the point on the screen. */
    private static boolean opaqueAt(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return false;
        }
        if (view.getBackground() != null && view.getBackground().getOpacity() == PixelFormat.OPAQUE) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (opaqueAt(((ViewGroup) view).getChildAt(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    /** The first view a person sees in the tree that matches. */
    private static View find(View view, Predicate<View> match) {
        if (!onScreen(view)) {
            return null;
        }
        if (match.test(view) && !outOfSight(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void line(View view, CharSequence value, StringBuilder out) {
        if (outOfSight(view)) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(value.toString().replace('\n', ' ')).append('\n');
    }

    /** An intent sent out of the app as a person sees it: what it asks for, where and with what. */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            out.append(" (").append(intent.getType()).append(')');
        }
        for (String extra : new String[] {Intent.EXTRA_EMAIL, Intent.EXTRA_SUBJECT, Intent.EXTRA_TITLE, Intent.EXTRA_TEXT,
                PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, "sms_body"}) {
            Object value = intent.getExtras() == null ? null : intent.getExtras().get(extra);
            if (value != null) {
                out.append(' ').append(extra.substring(extra.lastIndexOf('.') + 1)).append('=')
                        .append(value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value));
            }
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return (inner == null ? out : out.append(" -> ").append(describe(inner))).toString().replace('\n', ' ');
    }

    /** The dialog showing on top of the screen shown, if any (one of a screen closed or below is not seen). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == screen())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the view with the id on the showing dialog, else on the screen shown. */
    public AppDriver tap(int id) {
        return tap(view(id), app.getResources().getResourceEntryName(id));
    }

    /** Taps a view by its id name, or by its text when quoted ("Register"). */
    public AppDriver tap(String key) {
        return tap(view(key), key);
    }

    /**
     * Taps the view as a finger does: only a shown, enabled view takes it, and a tap on a view that
     * is not clickable (a label) goes to its nearest clickable parent: a list or grid takes it as a tap on that item.
     */
    public AppDriver tap(View view, String name) {
        shadowOf(Looper.getMainLooper()).idle(); // a finger comes after the frame: a dialog dismissed by the last tap is gone
        View target = view, cell = null;
        while (target != null && !target.isClickable()) {
            ViewParent parent = target.getParent();
            cell = target;
            target = parent instanceof View ? (View) parent : null;
        }
        String why = unreachable(view);
        why = why != null ? why : target == null ? " is not clickable" : !target.isEnabled() ? " is disabled" : null;
        if (why != null) {
            throw new AssertionError("nothing to tap: " + name + why + "\n" + describe());
        }
        if (target instanceof AbsListView && cell != null) {
            AbsListView list = (AbsListView) target;
            int at = list.getPositionForView(cell);
            list.performItemClick(cell, at, list.getItemIdAtPosition(at));
        } else {
            target.performClick();
        }
        return settle();
    }

    /** Why a finger can't reach the view (missing, hidden, out of sight, under another app or a showing dialog); null when it can. */
    private String unreachable(View view) {
        Dialog dialog = dialog();
        return view == null ? "" : asked != null ? " is under " + (asksPermissions() ? "the permission dialog" : "another app")
                : !view.isShown() ? " is hidden"
                : dialog != null && view.getRootView() != dialog.getWindow().getDecorView() ? " is under a dialog"
                : !onScreen(view) || outOfSight(view) ? " is out of sight (beside the screen or covered)" : null;
    }

    public AppDriver type(int id, String text) {
        return type(view(id), app.getResources().getResourceEntryName(id), text);
    }

    /** Types into a field by its id name; with no name, into the first field shown (on a showing dialog first). */
    public AppDriver type(String key, String text) {
        return type(key.isEmpty() ? shown(v -> v instanceof EditText) : view(key), key, text);
    }

    private AppDriver type(View field, String name, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        String why = field != null && !(field instanceof EditText) ? " is no field" : unreachable(field);
        why = why != null ? why : !field.isEnabled() ? " is disabled"
                : !field.isFocusableInTouchMode() ? " takes no typing (not focusable: a tap brings up no keyboard)" : null;
        if (why != null) {
            throw new AssertionError("nothing to type into: " + name + why + "\n" + describe());
        }
        ((EditText) field).setText(text);
        return settle();
    }

    /** A view with the id: one a person can reach (on the page shown, on a showing dialog); else any other. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View found = shown(v -> v.getId() == id);
        Dialog dialog = dialog();
        found = found != null || dialog == null ? found : dialog.findViewById(id);
        return (T) (found != null ? found : screen().findViewById(id));
    }

    /** A view by its id name, or the shown view with that text when quoted, on the showing dialog first. */
    public View view(String key) {
        if (!key.startsWith("\"")) {
            int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
            return id == 0 ? null : view(id);
        }
        String text = key.replace("\"", "");
        return shown(v -> v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText())));
    }

    /** The first view a person sees and can reach that matches: on the showing dialog, else on the screen. */
    public View shown(Predicate<View> match) {
        Dialog dialog = dialog();
        return find((dialog != null ? dialog.getWindow() : screen().getWindow()).getDecorView(), match);
    }

    /** Lets the given time pass on the main looper's clock, frame by frame (delayed steps, animations), then settles. */
    public AppDriver waitFor(long ms) {
        for (long passed = 0; passed < ms; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            layout();
        }
        return settle();
    }

    /**
     * A frame on the screen shown: the layout pass, which Robolectric leaves pending here (e.g. after a
     * view's animation ends), and the drawing, which moves a scroll on (a pager turning to a tapped tab).
     */
    private void layout() {
        if (screen() == null) {
            return;
        }
        View decor = screen().getWindow().getDecorView();
        if (decor.isLayoutRequested()) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        }
        decor.draw(new Canvas());
    }

    /**
     * Presses back: the other app the screen asked (a picker answers "cancelled", the permission
     * dialog "denied") or a showing dialog takes it first, else the screen shown.
     */
    public AppDriver back() {
        Dialog dialog = dialog();
        if (asked != null) {
            return asksPermissions() ? answerPermissions(false, true) : answer(Activity.RESULT_CANCELED, null);
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else {
            screen().onBackPressed();
        }
        return settle();
    }

    /**
     * Turns the device to the other orientation; the screen is made again, or told of the change if its manifest entry
     * takes it (configChanges). A screen that asks for one orientation (portrait) is not turned: the turn is refused.
     */
    public AppDriver rotate() {
        if (!turns()) {
            throw new AssertionError("not turned: the screen asks for one orientation");
        }
        boolean portrait = screen().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        ActivityController<? extends Activity> top = stack.pop();
        Intent request = requests.remove(top);
        ActivityController<? extends Activity> turned = top.configurationChange(app.getResources().getConfiguration());
        if (turned.get().getWindow().getDecorView().getParent() == null) {
            turned.visible();
        }
        stack.push(turned);
        if (request != null) {
            requests.put(turned, request);
        }
        return settle();
    }

    /** Whether the screen shown turns with the device: not when it asks for one orientation. */
    public boolean turns() {
        return !ActivityInfo.isFixedOrientation(screen().getRequestedOrientation());
    }

    /** What another app was asked for by the screen (a picker, the camera), until it answers; else null. */
    public Intent asked() {
        return asked == null ? null : asked.intent;
    }

    /** The other app's answer to what the screen asked, handed back to the screen as Android does. */
    public AppDriver answer(int resultCode, Intent data) {
        if (asked == null) {
            throw new AssertionError("nothing asks for an answer");
        }
        ShadowActivity.IntentForResult request = asked;
        asked = null;
        shadowOf(asker.get()).receiveResult(request.intent, resultCode, data);
        asker.resume();
        return settle();
    }

    private boolean asksPermissions() {
        return asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction());
    }

    /**
     * The person's answer on the system's permission dialog: each permission asked granted, or those
     * not granted yet denied. As on Android 11 and later, after a first deny the app is told to give
     * its reason (shouldShowRequestPermissionRationale); a second deny is "don't ask again": no reason,
     * and the app's later requests are denied at once, without a dialog.
     */
    public AppDriver answerPermissions(boolean grant) {
        return answerPermissions(grant, false);
    }

    /** As answerPermissions; a dialog dismissed (back) answers "denied" but counts as no deny. */
    private AppDriver answerPermissions(boolean grant, boolean dismissed) {
        if (!asksPermissions()) {
            throw new AssertionError("no permission is asked");
        }
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean granted = grant || app.checkSelfPermission(names[i]) == PackageManager.PERMISSION_GRANTED;
            boolean again = !granted && (refused.contains(names[i]) || asker.get().shouldShowRequestPermissionRationale(names[i]));
            if (grant) {
                shadowOf(app).grantPermissions(names[i]);
            } else if (again && !dismissed) {
                refused.add(names[i]);
            }
            if (!dismissed) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], !granted && !again);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        return answer(Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * On the app's page in the system's settings (where "Go to Settings" sends a person): the screen
     * shown goes to the background, the person turns the permission on, and comes back to the app.
     */
    public AppDriver allowInSettings(String permission) {
        ActivityController<? extends Activity> top = stack.peek();
        pause(top).stop();
        shadowOf(app).grantPermissions(permission);
        refused.remove(permission);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        top.restart().resume();
        return settle();
    }

    /** Pauses the screen unless it is paused already (while another app answers it). */
    private static ActivityController<? extends Activity> pause(ActivityController<? extends Activity> screen) {
        return screen.get().isResumed() ? screen.pause() : screen;
    }

    /** Closes every screen of the app, as when its task is removed. */
    public void close() {
        for (boolean top = true; !stack.isEmpty(); top = false) {
            ActivityController<? extends Activity> gone = stack.pop();
            (top ? pause(gone).stop() : gone).destroy();
        }
        requests.clear();
        asked = null;
        shadowOf(app).clearNextStartedActivities();
        BackgroundWork.settle(5000);
    }

    /**
     * Starts an activity of the app as Android does: the screen below pauses, the new one starts and
     * resumes, the one below stops; the screens the intent's flags clear (or a NO_HISTORY screen left)
     * are finished and destroyed.
     */
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        ActivityController<? extends Activity> below = stack.peek();
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> c.get().getClass() == type)) {
            for (ActivityController<? extends Activity> controller : stack) {
                cleared.add(controller);
                if (controller.get().getClass() == type) {
                    break;
                }
            }
        } else if (below != null && (below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            cleared.add(below);
        }
        for (ActivityController<? extends Activity> controller : cleared) {
            controller.get().finish();
        }
        if (below != null) {
            pause(below);
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, parcelled(intent)).setup();
        if (below != null) {
            below.stop();
        }
        for (ActivityController<? extends Activity> controller : cleared) {
            stack.remove(controller);
            requests.remove(controller);
            controller.destroy();
        }
        stack.push(started);
        if (requestCode >= 0) {
            requests.put(started, intent);
        }
    }

    /** On a device the intent crosses to the system and back as a parcel; Robolectric would hand on the object. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Sends a pending intent as Android does for a tapped notification: what it starts asks no screen for a result. */
    public AppDriver send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError("the pending intent was cancelled");
        }
        outside = true;
        return settle();
    }

    /** Lets the work settle, starts what the app starts and closes what it finishes, until it rests. */
    public AppDriver settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            boolean fromOutside = outside;
            outside = false;
            boolean moved = runServices();
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            shadowOf(app).clearNextStartedActivities();
            Collections.reverse(started);
            for (ShadowActivity.IntentForResult next : started) {
                Intent intent = next.intent;
                if (intent.getComponent() == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                    if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                        intent = new Intent(intent).setClassName(app, info.activityInfo.name);
                    }
                }
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    start(intent, next.requestCode);
                } else if (next.requestCode >= 0 && !fromOutside) {
                    asked = next;
                    asker = pause(stack.peek()); // Android pauses the screen until the other app answers
                } else {
                    sent.add(intent);
                }
                moved = true;
            }
            if (asksPermissions() && Arrays.stream(asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                    .allMatch(name -> refused.contains(name) || app.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED)) {
                answerPermissions(false); // nothing left to ask: Android answers at once, without a dialog
            }
            if (!(closeFinished() || moved)) {
                break;
            }
        }
        // Only the bottom screen of the app's task is its root (Robolectric answers true for every screen).
        stack.forEach(screen -> shadowOf(screen.get()).setIsTaskRoot(screen == stack.peekLast()));
        return this;
    }

    /**
     * Closes the finished screens: one below the top is destroyed; the top one pauses, the one
     * below comes back with the result it asked for and resumes, then the top one stops and is destroyed.
     */
    private boolean closeFinished() {
        if (ShadowTaskActivity.taskFinished) {
            ShadowTaskActivity.taskFinished = false;
            stack.forEach(screen -> screen.get().finish());
        }
        ActivityController<? extends Activity> top = stack.peek();
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller != top && controller.get().isFinishing()) {
                stack.remove(controller);
                requests.remove(controller);
                controller.destroy();
                closed = true;
            }
        }
        if (top == null || !top.get().isFinishing()) {
            return closed;
        }
        pause(top);
        stack.pop();
        Intent request = requests.remove(top);
        ActivityController<? extends Activity> back = stack.peek();
        if (back != null) {
            back.restart();
            if (request != null) {
                shadowOf(back.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            back.resume();
        }
        top.stop().destroy();
        return true;
    }

    /** Runs each service the app started, as Android does, and destroys those that have stopped themselves. */
    private boolean runServices() {
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
                component = found.isEmpty() ? null : new ComponentName(app, found.get(0).serviceInfo.name);
            }
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                // Called directly, as a device calls them in messages of their own: what the service posts or
                // broadcasts runs afterwards (the controller's create and startCommand would run it here, at once).
                if (service == null) {
                    service = Robolectric.buildService(type, intent);
                    service.get().onCreate();
                    services.put(type, service);
                }
                service.get().onStartCommand(intent, 0, ++startId);
                ran = true;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> service : new ArrayList<>(services.entrySet())) {
            if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
                services.remove(service.getKey());
                service.getValue().get().onDestroy();
            }
        }
        return ran;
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
     * Waits for all the app's work: the job work and the main looper, the AsyncTask and loader pools,
     * and every other thread (TaskRunner's pools, the application's executor, the app's own threads
     * and handler threads) while it runs the app's code or has a message due.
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
        } while ((busy(asyncTasks) || busy(loaders) || busy(appWork) || appThreadsBusy()) && System.currentTimeMillis() < end);
        BackgroundWork.settleWithTasks(Math.max(1, end - System.currentTimeMillis()));
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Whether a thread other than this one runs the app's code, or a handler thread has a message due. */
    private static boolean appThreadsBusy() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !looper.getQueue().isIdle()) {
                return true;
            }
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.pelletix.") && !frame.getClassName().startsWith("com.pelletix.testing.")) {
                    return true;
                }
            }
        }
        return false;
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
