package com.pelletix.testing;

import android.view.View;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: the app started from its launcher on the host the tests use (AppDriver), with
 * a person's input read from a script of steps (-Dsteps="a;b" or -Dsteps.file=path, one per line or
 * separated by ';'), printing each screen shown. The README lists the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Where the steps and screens go; the app's and the platform's log go to target/apphost.log. */
    private final PrintStream out = System.out;
    private AppDriver driver;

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
        } finally {
            System.setOut(out);
            System.setErr(out);
        }
    }

    /** Prints the screen when it differs from the one last printed. */
    private String print(String last) {
        String screen = driver.show();
        if (!screen.equals(last)) {
            out.print(screen);
        }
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
                String[] date = arg.split("-");
                picker(DatePicker.class).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
                break;
            default:
                if (!HostEvents.perform(driver, name, arg, out) && !HostPeers.perform(driver, name, arg, out)) {
                    out.println("  (unknown step: " + step + ")");
                }
        }
    }

    /** The picker of that type a person sees, on the showing dialog first. */
    private <T extends View> T picker(Class<T> type) {
        View found = driver.shown(type::isInstance);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return type.cast(found);
    }
}
