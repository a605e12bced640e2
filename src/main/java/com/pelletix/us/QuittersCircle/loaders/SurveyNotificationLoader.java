/*
 * Repeats the notification scheduling steps of a refresh, dispatches two further requests,
 * reschedules survey alarms, and then delivers an index. The index is -1 unless setSelectedIndex()
 * was called. Overriding forceLoad() lets a plain reload clear the index while setSelectedIndex()
 * keeps its own value for one load.
 */
package com.pelletix.us.QuittersCircle.loaders;

import android.content.Context;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.survey.scheduler.SurveyLauncher;

public class SurveyNotificationLoader extends android.support.v4.content.AsyncTaskLoader {

    /**
     * Index returned as the load result. It starts at -1.
     */
    private int selectedIndex;

    public SurveyNotificationLoader(Context context) {
        super(context);
        selectedIndex = -1;
    }

    /**
     * Calls super.forceLoad() directly because this class's forceLoad() would reset the index back to -1.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        super.forceLoad();
    }

    /**
     * Runs on a worker thread and returns the result of {@link #refreshSurvey()}.
     */
    @Override
    public Object loadInBackground() {
        return refreshSurvey();
    }

    @Override
    public void forceLoad() {
        // For example, setSelectedIndex(3) makes the next refreshSurvey() return 3. A later
        // forceLoad() makes it return -1 again.
        selectedIndex = -1;
        super.forceLoad();
    }

    public Integer refreshSurvey() {
        IntentDispatcher.dispatch(290);
        if (AppUtils.getInstance().getInstallTime()
                == new SharedPreferencesStore(QCApplication.getInstance()).getAppUpgradeTime()) {
            AppSyncManager.scheduleNudgeAfterEvent();
        } else {
            AppSyncManager.scheduleMoodNudge();
        }

        AppSyncManager.scheduleIfIncomplete();

        IntentDispatcher.dispatch(280);
        IntentDispatcher.dispatch(310);
        SurveyLauncher.rescheduleAlarms();

        // The int is autoboxed to an Integer, which arrives in deliverResult as the load's data.
        return selectedIndex;
    }
}
