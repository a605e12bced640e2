/*
 * Both tests use latches to follow TaskRunner's tasks on its worker threads and poll the main
 * looper until the done-callback arrives. The first holds a task open to show that a second runner
 * with the same id is skipped, then shows that the id can be used again once the first run is
 * done. The second starts a runner on a thread without a Looper and expects executeTasks to return
 * there, while the done-callback still arrives on the main thread.
 */
package com.pelletix.tasks;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tasks module on its own (plain Application). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskRunnerTest {

    @Test
    public void tasksWithTheSameIdRunOnceUntilTheFirstHasFinished() throws Exception {
        // release keeps the first task inside onComplete, so id 4711 stays in use while the
        // duplicate is tried; runs counts the task bodies of both runners.
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);

        new TaskRunner(4711, new TaskRunner.DoneCallback() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        }).addTask(new Callback() {
            @Override
            public void onComplete() {
                runs.incrementAndGet();
                try {
                    // A bounded wait, so a failing test cannot hang.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        }).executeTasks();

        // While the first runner's task is running, a second runner with the same id is skipped.
        TaskRunner duplicate = new TaskRunner(4711).addTask(new Callback() {
            @Override
            public void onComplete() {
                runs.incrementAndGet();
            }
        });
        duplicate.executeTasks();
        // Skipped because the first task is still held, so its task never runs and runs stays at
        // 1.
        assertTrue(duplicate.isSkipped());

        release.countDown();
        // Polls for up to five seconds, idling the main looper every 10 ms.
        long end = System.currentTimeMillis() + 5000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            // The done-callback is posted to the caller's (main) looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("the done-callback ran", 0, done.getCount());
        // Only the first runner's task ran.
        assertEquals(1, runs.get());

        // Once the first has finished, the id is free again.
        final CountDownLatch again = new CountDownLatch(1);
        new TaskRunner(4711).addTask(new Callback() {
            @Override
            public void onComplete() {
                again.countDown();
            }
        }).executeTasks();
        // A third runner with the same id runs its task once the first has finished.
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aDoneCallbackFromAThreadWithoutLooperStillRunsTheTasks() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);

        // A plain Thread has no Looper, so the runner is created where no caller looper exists.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                new TaskRunner(new TaskRunner.DoneCallback() {
                    @Override
                    public void onComplete() {
                        done.countDown();
                    }
                }).addTask(new Callback() {
                    @Override
                    public void onComplete() {
                        ran.countDown();
                    }
                }).executeTasks();
            }
        });
        worker.start();
        worker.join(5000);

        // join waits at most five seconds; a worker still alive would mean executeTasks blocked.
        assertTrue("executeTasks returns on a background thread", !worker.isAlive());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 5000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            // done can count down only while the main looper is idled, so a count of zero shows
            // the callback ran on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("the done-callback comes on the main thread", 0, done.getCount());
    }
}
