// Stand-in for the Urban Airship SDK (push service, not rebuilt): take-off makes the push manager
// (with this device's channel id) and reports ready through the callback on the main thread.
// a() = shared(), o() = getPushManager().
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.PushManager;

public final class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;
    private static Context applicationContext;

    private final PushManager pushManager;

    private UAirship(Context context) {
        this.pushManager = new PushManager(context);
    }

    public static void takeOff(Application application, AirshipConfigOptions options, final OnReadyCallback callback) {
        final UAirship airship;
        synchronized (UAirship.class) {
            // Once per process: a new application instance is a new process.
            if (sharedAirship != null && applicationContext == (application.getApplicationContext() != null ? application.getApplicationContext() : application)) {
                return;
            }
            applicationContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
            airship = new UAirship(applicationContext);
            sharedAirship = airship;
        }
        airship.pushManager.init();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAirshipReady(airship);
                }
            });
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public static UAirship a() {
        return shared();
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("Take off must be called first.");
        }
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public PushManager o() {
        return pushManager;
    }
}
