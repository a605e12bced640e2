package com.pelletix.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.janrain.android.Jump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the app started from its launcher on the host the tests use (AppDriver), with
 * a person's input read from a script of steps (-Dsteps="a;b" or -Dsteps.file=path, one per line or
 * separated by ';'), printing each screen shown. The README lists the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Where the steps and screens go; the app's and the platform's log go to target/apphost.log, to the end. */
    private final PrintStream out = System.out;
    private AppDriver driver;
    private Activity shownScreen;

    @Test
    public void run() throws Exception {
        PrintStream log = new PrintStream(new FileOutputStream("target/apphost.log"), true);
        System.setOut(log);
        System.setErr(log);
        try {
            driver = AppDriver.launch();
            String shown = print(null);
            for (String step : steps()) {
                out.println("> " + step);
                try {
                    perform(step);
                } catch (AssertionError refused) {
                    out.println("  (" + refused.getMessage().split("\n")[0] + ")");
                }
                shown = print(shown);
                if (driver.screen() == null) {
                    return;
                }
            }
        } catch (RuntimeException crash) {
            out.println("[app crashed] " + crash);
            for (int i = 0; i < Math.min(3, crash.getStackTrace().length); i++) {
                out.println("  at " + crash.getStackTrace()[i]);
            }
            crash.printStackTrace();
        }
    }

    /** Prints the screen when it differs from the one last printed, or is another screen of the same look. */
    private String print(String last) {
        String screen = driver.show();
        if (!screen.equals(last) || driver.screen() != shownScreen) {
            out.print(screen);
        }
        shownScreen = driver.screen();
        return screen;
    }

    private static List<String> steps() throws Exception {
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
        String name = step.split(":", 2)[0];
        String arg = step.contains(":") ? step.substring(name.length() + 1) : "";
        switch (name) {
            case "type":
                driver.type(arg.split(":", 2)[0], arg.split(":", 2)[1]);
                break;
            case "tap":
                driver.tap(arg);
                break;
            case "back":
                driver.back();
                break;
            case "wait":
                if (arg.isEmpty()) {
                    driver.settle();
                } else {
                    driver.waitFor(Long.parseLong(arg));
                }
                break;
            case "rotate":
                driver.rotate();
                break;
            case "date":
                Calendar day = Calendar.getInstance();
                if (arg.startsWith("+")) {
                    day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(arg.substring(1)));
                } else {
                    day.set(Integer.parseInt(arg.split("-")[0]), Integer.parseInt(arg.split("-")[1]) - 1, Integer.parseInt(arg.split("-")[2]));
                }
                picker(DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                break;
            case "time":
                TimePicker time = picker(TimePicker.class);
                time.setHour(Integer.parseInt(arg.split(":")[0]));
                time.setMinute(Integer.parseInt(arg.split(":")[1]));
                break;
            case "number":
                turn(picker(NumberPicker.class), Integer.parseInt(arg));
                break;
            case "item":
                pick(picker(AdapterView.class, arg), Integer.parseInt(arg.substring(arg.indexOf(':') + 1)));
                break;
            case "page":
                picker(ViewPager.class, arg).setCurrentItem(Integer.parseInt(arg.substring(arg.indexOf(':') + 1)), false);
                driver.waitFor(500);
                break;
            case "menu":
                menu(arg);
                break;
            case "refresh":
                refresh(picker(SwipeRefreshLayout.class));
                break;
            case "grant":
            case "deny":
                driver.answerPermissions(name.equals("grant"));
                break;
            case "contact":
                String[] person = (arg + "::").split(":", -1);
                Uri contact = DeviceContacts.add(person[0], person[1], person[2]);
                driver.answer(Activity.RESULT_OK, new Intent().setData(contact));
                break;
            case "photo":
                driver.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
                break;
            case "facebook":
                shadowOf(AccountManager.get(driver.screen())).addAccount(new Account(arg, Jump.FACEBOOK_ACCOUNT_TYPE));
                break;
            case "relaunch":
                driver.relaunch();
                break;
            case "web":
                web(arg.replace("\"", ""));
                break;
            default:
                if (!HostEvents.perform(driver, name, arg, out) && !HostPeers.perform(driver, name, arg, out)) {
                    out.println("  (unknown step: " + step + ")");
                }
        }
    }

    /** Turns a number picker to the value as a finger does, which tells its listener (setValue alone does not). */
    private static void turn(NumberPicker picker, int value) {
        try {
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(picker, value, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks item n of a list, a grid, a dialog's list or a spinner, as a finger does. */
    private void pick(AdapterView<?> list, int n) {
        if (n >= list.getCount()) {
            throw new AssertionError("no item " + n + " to pick");
        }
        if (list instanceof AbsSpinner) {
            list.setSelection(n);
        } else {
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
        }
        driver.settle();
    }

    /** Picks an item of a toolbar's menu (the screen's own, or one on a row) by its id name or its quoted title. */
    private void menu(String key) {
        String title = key.replace("\"", "");
        View bar = driver.shown(v -> v instanceof Toolbar && item(((Toolbar) v).getMenu(), key, title) != null);
        if (bar == null) {
            throw new AssertionError("no menu item " + key);
        }
        Menu menu = ((Toolbar) bar).getMenu();
        menu.performIdentifierAction(item(menu, key, title).getItemId(), 0);
        driver.settle();
    }

    private MenuItem item(Menu menu, String key, String title) {
        int id = driver.screen().getResources().getIdentifier(key, "id", driver.screen().getPackageName());
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id || title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Pulls the list down: the layout shows it refreshing and tells its listener, as a finger's pull does. */
    private void refresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        driver.settle();
    }

    /** Taps the link with that text on the app's page in the shown WebView: its client takes the address, else the page loads it. */
    private void web(String text) {
        WebView page = picker(WebView.class);
        String address = shadowOf(page).getLastLoadedUrl();
        String html;
        try (InputStream in = driver.screen().getAssets().open(address.replace("file:///android_asset/", ""))) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError("no page of the app shown: " + address);
        }
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>").matcher(html);
        while (link.find()) {
            if (link.group(2).equalsIgnoreCase(text)) {
                String href = link.group(1).replace("&amp;", "&");
                String url = href.contains(":") ? href : address.substring(0, address.lastIndexOf('/') + 1) + href;
                if (page.getWebViewClient() == null || !page.getWebViewClient().shouldOverrideUrlLoading(page, url)) {
                    page.loadUrl(url);
                }
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no link " + text + " on " + address);
    }

    /** A photo in the device's gallery, as the gallery hands it back: a small picture file. */
    private File photo() {
        File file = new File(driver.screen().getCacheDir(), "gallery-photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The view of that type a person sees, with the id before the step's last ':' if it names one. */
    private <T extends View> T picker(Class<T> type, String arg) {
        String id = arg.contains(":") ? arg.substring(0, arg.lastIndexOf(':')) : null;
        View found = id == null ? driver.shown(type::isInstance) : driver.view(id);
        if (!type.isInstance(found) || !found.isShown()) {
            throw new AssertionError("no " + type.getSimpleName() + " shown" + (id == null ? "" : " as " + id));
        }
        return type.cast(found);
    }

    /** The view of that type a person sees, on the showing dialog first. */
    private <T extends View> T picker(Class<T> type) {
        return picker(type, "");
    }
}
