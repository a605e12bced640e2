package com.pelletix.testing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * The host's part of JobIntentService: Robolectric's JobScheduler keeps a job but never runs it, so
 * enqueued work is handed to the service's own onHandleWork on a background thread, as the
 * platform's job scheduler would.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    private static boolean posted;

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        // Work enqueued from a worker thread (one job starting another) is handed to the main
        // thread, where Robolectric creates services. From the main thread it is posted too:
        // creating the service idles the main looper, which must not run inside the caller (a
        // tile's onPause within the pager's fragment transaction).
        if (Looper.myLooper() != Looper.getMainLooper() || !posted) {
            new Handler(Looper.getMainLooper()).post(() -> {
                posted = true;
                try {
                    enqueueWork(context, component, jobId, work);
                } finally {
                    posted = false;
                }
            });
            return;
        }
        try {
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            BackgroundWork.submit(() -> {
                try {
                    onHandleWork.invoke(service, work);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
