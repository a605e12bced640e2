/*
 * Runs a batch of Callback tasks on a thread pool. When every submitted task has finished, it
 * posts an optional done-callback to the looper of the thread that called executeTasks. A task id
 * other than -1 is held in a static set, shared by all runners, until its batch finishes, and a
 * runner built with an id already held is skipped. Each task's state is keyed by its callback's
 * hash code and moves from InQueue to Pending to Done.
 */
package com.pelletix.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    private static final int threadCount = Runtime.getRuntime().availableProcessors() * 2;

    private static HashSet<Integer> activeIds = new HashSet<>();
    private static ExecutorService sharedExecutor = Executors.newFixedThreadPool(threadCount);

    private boolean skipped;
    private boolean executed;
    private boolean useSeparatePool;

    private int taskId = -1;

    private ArrayList<TaskRunnable> tasks;
    private Map<Integer, Integer> taskStates;
    private Looper looper;

    private DoneCallback callback;

    public interface DoneCallback {
        void onComplete();
    }

    public TaskRunner() {
        this(-1);
    }

    public TaskRunner(int taskId) {
        this(taskId, null);
    }

    public TaskRunner(DoneCallback callback) {
        this(-1, callback);
    }

    public TaskRunner(int taskId, DoneCallback callback) {

        this.taskId = taskId;

        if (getTaskId() != -1) {
            synchronized (activeIds) {
                // add returns false when an unfinished runner already holds this id, which marks
                // this runner skipped; tasks and taskStates then stay null, so each public method
                // checks isSkipped before touching them.
                setSkipped(!activeIds.add(getTaskId()));
            }
        }

        if (!isSkipped()) {

            this.callback = callback;

            taskStates = new HashMap<>();
            tasks = new ArrayList<>();
        }
    }

    /**
     * Runs on pool threads; the runner's lock serializes these state updates with each other and
     * with the submit loop in executeTasks.
     */
    private synchronized void onTaskFinished(int hashCode) {

        if (isSkipped()) {
            return;
        }

        taskStates.put(hashCode, /* Done */ 12);

        // Only the last task to finish finds no Pending entry left, so the id is released and the
        // callback posted once per batch.
        if (taskId != -1 && !taskStates.containsValue(/* Pending */ 11)) {
            synchronized (activeIds) {
                activeIds.remove(taskId);
            }
        }

        if (callback != null && !taskStates.containsValue(/* Pending */ 11)) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }
    }

    private ExecutorService chooseExecutor() {

        ExecutorService executorService = null;

        if (isUseSeparatePool()) {
            // Sized to the task count when it exceeds half of threadCount, else to threadCount:
            // with threadCount 16, 10 tasks give 10 threads and 5 tasks give 16.
            executorService = Executors.newFixedThreadPool(taskStates.size() > threadCount / 2 ? taskStates.size() : threadCount);
        }

        if (executorService == null) {
            return sharedExecutor;
        } else {
            return executorService;
        }
    }

    private void prepareLooper() {

        if (callback != null && looper == null) {

            // Taken from the thread calling executeTasks, before any task is submitted, so the
            // done-callback returns to that thread.
            looper = Looper.myLooper();

            // A thread without a looper gets the done-callback on the main thread.
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
        }
    }

    public TaskRunner addTask(Callback callback) {

        if (!isSkipped()) {
            tasks.add(new TaskRunnable(callback));
            // Keyed by hash code, so the same Callback added twice has one entry; in executeTasks
            // the second TaskRunnable then finds it Pending and is not submitted.
            taskStates.put(callback.hashCode(), /* InQueue */ 10);
        }

        return this;
    }

    public void executeTasks() {

        if (isSkipped()) {
            return;
        }

        if (executed) {
            throw new IllegalStateException("Cannot call executeTasks() more than once.");
        }

        ExecutorService executorService = chooseExecutor();

        prepareLooper();

        // While this lock is held onTaskFinished blocks, so a task that ends early cannot find no
        // Pending entry and fire the callback before the rest are queued.
        synchronized (this) {
            for (TaskRunnable task : tasks) {
                if (taskStates.get(task.callback.hashCode()).equals(/* InQueue */ 10)) {
                    taskStates.put(task.callback.hashCode(), /* Pending */ 11);
                    executorService.execute(task);
                }
            }
        }

        if (executorService != sharedExecutor) {
            // shutdown lets the queued tasks run to completion and then ends this per-call pool's
            // threads; the shared pool stays open for other runners.
            executorService.shutdown();
        }

        executed = true;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public TaskRunner setUseSeparatePool(boolean useSeparatePool) {
        this.useSeparatePool = useSeparatePool;
        return this;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isUseSeparatePool() {
        return useSeparatePool;
    }

    private class TaskRunnable implements Runnable {

        private Callback callback;

        public TaskRunnable(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A task that throws still counts as finished, or its runner's id would stay taken
            // and every later batch with that id would be skipped.
            try {
                callback.onComplete();
            } finally {
                onTaskFinished(callback.hashCode());
            }
        }
    }
}
