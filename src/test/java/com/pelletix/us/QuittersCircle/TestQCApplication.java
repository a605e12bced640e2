package com.pelletix.us.QuittersCircle;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;

import com.pelletix.testing.Reboot;

import java.lang.reflect.Field;
import java.util.Collection;

import standin.webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part before the app starts (Robolectric uses this class in place of QCApplication in
 * tests): the web service stand-in is up, and the package carries a signing certificate as an
 * installed app does.
 */
public class TestQCApplication extends QCApplication {

    @Override
    public void onCreate() {
        // On a restarted device (the start command's reboot step), what outlived the restart is back first.
        Reboot.restore(this);
        try {
            WebServiceStandIn.ensureStarted(WebServiceStandIn.DEFAULT_PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        // A device starts each app process with no current person; here the singleton outlives the
        // tests of one class.
        com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().setCurrentPerson(null);
        // ... and with no AsyncTask queued: here AsyncTask's one serial executor outlives a test, and
        // the app's own start-up tasks (its connectivity check) would wait behind an earlier test's.
        awaitSerialAsyncTasks();
        // ... and with no recall check under way: the answer of a check still running when an earlier
        // test ended is dropped with the main looper's queue, while RecallCheckTask.running outlives it.
        clearRecallCheckRunning();
        super.onCreate();
    }

    private static void clearRecallCheckRunning() {
        try {
            Field running = Class.forName("com.pelletix.recall.RecallCheckTask").getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void awaitSerialAsyncTasks() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        try {
            Field active = serial.getClass().getDeclaredField("mActive");
            Field tasks = serial.getClass().getDeclaredField("mTasks");
            active.setAccessible(true);
            tasks.setAccessible(true);
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                synchronized (serial) {
                    if (active.get(serial) == null && ((Collection<?>) tasks.get(serial)).isEmpty()) {
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
