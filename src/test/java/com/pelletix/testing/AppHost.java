package com.pelletix.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app, as a device would: it starts the web service stand-in, lets
 * Robolectric create the application class from the manifest, launches the launcher activity, starts
 * each activity the app starts, delivers results, and prints each screen shown. Input comes from a
 * script of steps (-Dsteps="a;b" or -Dsteps.file=path), one per line or separated by ';':
 * type:ID:text, tap:ID, tap:"Text", back, wait[:ms], rotate. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;

    @Test
    public void run() throws Exception {
        WebServiceStandIn.ensureStarted(WebServiceStandIn.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle();
        for (String step : steps()) {
            System.out.println("> " + step);
            perform(step.trim());
            settle();
        }
    }

    private List<String> steps() throws Exception {
        List<String> steps = new ArrayList<>();
        String text = System.getProperty("steps.file") != null
                ? new String(Files.readAllBytes(Paths.get(System.getProperty("steps.file"))))
                : System.getProperty("steps", "");
        for (String step : text.split("[;\n]")) {
            if (!step.trim().isEmpty()) {
                steps.add(step.trim());
            }
        }
        return steps;
    }

    private void perform(String step) {
        Activity top = stack.peek().get();
        String[] parts = step.split(":", 3);
        switch (parts[0]) {
            case "type":
                ((EditText) find(top, parts[1])).setText(parts[2]);
                break;
            case "tap":
                View view = find(top, parts[1]);
                if (view == null) {
                    System.out.println("  (nothing to tap: " + parts[1] + ")");
                } else {
                    view.performClick();
                }
                break;
            case "back":
                top.onBackPressed();
                break;
            case "wait":
                BackgroundWork.settle(parts.length > 1 ? Long.parseLong(parts[1]) : 5000);
                break;
            case "rotate":
                boolean portrait = top.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
                stack.peek().configurationChange();
                break;
            default:
                System.out.println("  (unknown step: " + step + ")");
        }
    }

    /** A view by its id name, or by its text when quoted; a showing dialog is searched first. */
    private View find(Activity activity, String key) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View found;
            if (key.startsWith("\"")) {
                found = findByText(root, key.replace("\"", ""));
            } else {
                int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
                found = id == 0 ? null : root.findViewById(id);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View findByText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Follows the app until it rests: starts what it starts, closes what it finishes, then prints the screen. */
    private void settle() throws ClassNotFoundException {
        String shown = null;
        for (int round = 0; round < 50; round++) {
            BackgroundWork.settle(10000);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int resultCode = shadowOf(done.get()).getResultCode();
                Intent data = shadowOf(done.get()).getResultIntent();
                done.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("[app closed]");
                    return;
                }
                try {
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(), resultCode, data);
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: no result to deliver
                }
                stack.peek().restart().resume();
                continue;
            }
            String screen = describe(stack.peek().get());
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            return;
        }
    }

    private String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            ShadowToast.reset();
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (text.getText().length() > 0 && text.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
                value = text.getText().toString().replaceAll(".", "*");
            }
            if (value != null && value.length() > 0) {
                String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
                out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(value.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
