/*
 * Runs notification scheduling on a loader worker thread and delivers no data, since
 * refreshNotifications() always returns null. Each load dispatches one request, schedules one of
 * two nudges based on a time comparison, then always calls scheduleIfIncomplete().
 */
package com.pelletix.us.QuittersCircle.loaders;

import android.content.Context;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;

public class NotificationRefreshLoader extends android.support.v4.content.AsyncTaskLoader {

    public NotificationRefreshLoader(Context context) {
        super(context);
    }

    /**
     * Runs on a worker thread and returns the result of {@link #refreshNotifications()}.
     */
    @Override
    public Object loadInBackground() {
        return refreshNotifications();
    }

    public Void refreshNotifications() {
        IntentDispatcher.dispatch(290);
        // The two times must be exactly equal to schedule the after-event nudge. Any difference
        // schedules the mood nudge instead.
        if (AppUtils.getInstance().getInstallTime()
                == new SharedPreferencesStore(QCApplication.getInstance()).getAppUpgradeTime()) {
            AppSyncManager.scheduleNudgeAfterEvent();
        } else {
            AppSyncManager.scheduleMoodNudge();
        }

        AppSyncManager.scheduleIfIncomplete();
        return null;
    }
}
