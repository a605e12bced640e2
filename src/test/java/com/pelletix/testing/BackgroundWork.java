package com.pelletix.testing;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Runs the work the platform would run in the background, and waits until it and the main looper are idle. */
public final class BackgroundWork {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "job-work");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static volatile Throwable failure;

    private BackgroundWork() {
    }

    static void submit(Runnable work) {
        PENDING.incrementAndGet();
        EXECUTOR.execute(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure = t;
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    /** Idles the main looper until no job work is pending and nothing more is posted, for at most timeoutMs. */
    public static void settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quietRounds = 0;
        while (System.currentTimeMillis() < end && quietRounds < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = PENDING.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds = busy ? 0 : quietRounds + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Throwable t = failure;
        if (t != null) {
            failure = null;
            throw new AssertionError("background work failed", t);
        }
    }

    /** Lets the app's work run (its task runner's threads too) until the condition holds, failing after a minute. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle(200);
        }
    }

    /**
     * As settle, and also waits for the tasks the app runs on com.pelletix.tasks.TaskRunner's shared
     * pool (the survey check, the survey receiver, ...), which the main looper does not see.
     */
    public static void settleWithTasks(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        java.util.concurrent.ThreadPoolExecutor pool;
        try {
            java.lang.reflect.Field field = com.pelletix.tasks.TaskRunner.class.getDeclaredField("sharedExecutor");
            field.setAccessible(true);
            pool = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        do {
            settle(Math.max(1, end - System.currentTimeMillis()));
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        settle(Math.max(1, end - System.currentTimeMillis()));
    }
}
