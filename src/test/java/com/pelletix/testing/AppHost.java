package com.pelletix.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.janrain.android.Jump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
        PrintStream log = new PrintStream(new FileOutputStream("target/apphost.log", Reboot.rebooted()), true);
        System.setOut(log);
        System.setErr(log);
        try {
            driver = Reboot.rebooted() ? AppDriver.reboot() : AppDriver.launch();
            String shown = print(null);
            List<String> steps = steps();
            for (int i = 0; i < steps.size(); i++) {
                String step = steps.get(i);
                out.println("> " + step);
                if (step.equals("reboot")) {
                    Reboot.restart(driver, steps.subList(i + 1, steps.size()), out);
                    return;
                }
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
                DatePicker dates = picker(DatePicker.class);
                String pick = String.format("%tF", day), min = String.format("%tF", dates.getMinDate()), max = String.format("%tF", dates.getMaxDate());
                if (pick.compareTo(min) < 0 || pick.compareTo(max) > 0) { // a greyed-out day takes no finger
                    throw new AssertionError(pick + " is greyed out: the picker's days run from " + min + " to " + max);
                }
                dates.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                break;
            case "time":
                TimePicker time = picker(TimePicker.class);
                time.setHour(Integer.parseInt(arg.split(":")[0]));
                time.setMinute(Integer.parseInt(arg.split(":")[1]));
                break;
            case "number":
                turn(picker(NumberPicker.class), Integer.parseInt(arg));
                break;
            case "seek":
                drag(picker(SeekBar.class, arg), Integer.parseInt(arg.substring(arg.indexOf(':') + 1)));
                break;
            case "item":
                pick(picker(AdapterView.class, arg), Integer.parseInt(arg.substring(arg.indexOf(':') + 1)));
                break;
            case "page":
                picker(ViewPager.class, arg).setCurrentItem(Integer.parseInt(arg.substring(arg.indexOf(':') + 1)), false);
                driver.waitFor(500);
                break;
            case "scroll":
                scroll(picker(AbsListView.class, arg), arg.substring(arg.indexOf(':') + 1));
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
            case "settings":
                driver.allowInSettings(arg.contains(".") ? arg : "android.permission." + arg);
                break;
            case "contact":
                String[] person = (arg + "::").split(":", -1);
                Uri contact = DeviceContacts.add(person[0], person[1], person[2]);
                driver.answer(Activity.RESULT_OK, new Intent().setData(contact));
                break;
            case "photo":
                driver.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
                break;
            case "camera":
                camera();
                break;
            case "web":
                WebPages.tap(driver, arg);
                break;
            case "facebook":
                facebook(arg.split(":", 2)[0], arg.contains(":") ? arg.split(":", 2)[1] : null);
                break;
            case "relaunch":
                driver.relaunch();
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

    /** Drags the seek bar's thumb to the value as a finger does: down on the thumb, a move to the value, up there. */
    private void drag(SeekBar bar, int value) {
        if (value < bar.getMin() || value > bar.getMax()) {
            throw new AssertionError("no value " + value + " on the seek bar: it runs from " + bar.getMin() + " to " + bar.getMax());
        }
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft() + width * (bar.getProgress() - bar.getMin()) / (bar.getMax() - bar.getMin());
        float to = bar.getPaddingLeft() + width * (value - bar.getMin()) / (bar.getMax() - bar.getMin());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to, y, 0));
        driver.settle();
    }

    /** Picks item n of a list, a grid, a dialog's list or a spinner, as a finger does: a shown item only, tapped. */
    private void pick(AdapterView<?> list, int n) {
        if (n >= list.getCount()) {
            throw new AssertionError("no item " + n + " to pick");
        }
        if (list instanceof AbsSpinner) {
            list.setSelection(n);
            driver.settle();
        } else {
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            driver.tap(row, "item " + n + (row == null ? ", not shown" : ""));
        }
    }

    /** Scrolls the list or grid on by n rows, or to its end, as a finger's drag does: a strip (in a sideways scroll) by n cells. */
    private void scroll(AbsListView list, String by) {
        int rows = by.equals("end") ? list.getCount() : Integer.parseInt(by);
        list.getViewRootImpl().touchModeChanged(true); // a finger on the screen: its window is in touch mode (the list shows no selection)
        driver.settle();
        if (list.getChildCount() == 0) {
            throw new AssertionError("nothing to scroll");
        } else if (list.getParent() instanceof HorizontalScrollView) {
            ((View) list.getParent()).scrollBy(rows * list.getChildAt(0).getWidth(), 0);
        }
        for (int i = 0; i < rows && list.canScrollList(1); i++) { // a row on: to the next row's place
            View next = list.getChildAt(list instanceof GridView ? ((GridView) list).getNumColumns() : 1);
            list.scrollListBy(next == null ? list.getHeight() : next.getTop() - list.getChildAt(0).getTop());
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

    /** The camera app the screen opened takes a picture: it writes it where the app asked (EXTRA_OUTPUT) and answers OK. */
    private void camera() {
        Intent asked = driver.asked();
        if (asked == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            throw new AssertionError("no camera is open");
        }
        try (OutputStream out = driver.screen().getContentResolver().openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        driver.answer(Activity.RESULT_OK, null);
    }

    /** A Facebook account on the device (as the Facebook app keeps it), with the person's first and last name when given. */
    private void facebook(String email, String name) {
        AccountManager accounts = AccountManager.get(driver.screen());
        Account account = new Account(email, Jump.FACEBOOK_ACCOUNT_TYPE);
        shadowOf(accounts).addAccount(account);
        if (name != null) {
            accounts.setUserData(account, "first_name", name.split(" ", 2)[0]);
            accounts.setUserData(account, "last_name", name.contains(" ") ? name.split(" ", 2)[1] : "");
        }
    }

    /** The view of that type a person sees, with the id before the step's last ':' if it names one. */
    private <T extends View> T picker(Class<T> type, String arg) {
        String id = arg.contains(":") ? arg.substring(0, arg.lastIndexOf(':')) : null;
        View named = id == null ? null : driver.view(id);
        while (!type.isInstance(named) && named instanceof ViewGroup && ((ViewGroup) named).getChildCount() == 1) {
            named = ((ViewGroup) named).getChildAt(0); // a widget that wraps one (the two-way grid stand-in's GridView)
        }
        View wrapped = named;
        View found = driver.shown(v -> type.isInstance(v) && (id == null || v == wrapped));
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown" + (id == null ? "" : " as " + id));
        }
        return type.cast(found);
    }

    /** The view of that type a person sees, on the showing dialog first. */
    private <T extends View> T picker(Class<T> type) {
        return picker(type, "");
    }
}
