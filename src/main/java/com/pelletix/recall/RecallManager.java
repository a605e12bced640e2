package com.pelletix.recall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.pelletix.recall.service.RecallService;

/**
 * RecallManager checks the network for new recall and decommission messages
 * and caches in preferences for offline validation.
 * <p>
 * The recall system uses an inverted window to check versions. It stores only
 * the lowest version number that is still valid.
 */


public class RecallManager {
    
    private static RecallService callback = null;
    private static Class<?> activityClass;
    private static Context context;
    
    
    /**
     * Required to be called at app startup by each app that uses this system.
     * Called from an Application extender's onCreate() in the app initializer.
     */
    public static void init(Context context, Class<?> activityClass, RecallService callback, long threshold) {
        
        // Held in a static field for the life of the process, so pass the application context
        // rather than an activity.
        RecallManager.context = context;
        RecallManager.activityClass = activityClass;
        RecallManager.callback = callback;
        // Written on every init, so the value passed here replaces any stored threshold. -1 or
        // lower never expires, and 0 always expires.
        RecallPreferences.setRecallThreshold(requireContext(), threshold);
    }
    
    
    /**
     * Get's the upstream required by the app to determine if the oldest allowed version has changed.
     */
    public static void checkRecall(RecallListener listener) {
        
        dispatchCheck(listener);
    }
    
    
    /**
     * Decide if check should proceed; evaluate for network availability,
     * otherwise fall back to cache. Proceed to server update if able.
     */
    private static void dispatchCheck(RecallListener listener) {
        
        //  Break early if busy with upstream call
        if (RecallCheckTask.running) {
            // Only one upstream check runs at a time. A call made meanwhile gets no callback at
            // all.
            return;
        }
        
        
        //  Initiate upstream check if we have any connection available
        if (isNetworkAvailable(requireContext())) {
            // The thread pool executor lets this task run alongside other AsyncTasks rather than
            // queueing behind them on the serial default.
            new RecallCheckTask(callback, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            
            //  Otherwise fall back to our local cache
            if (hasValidated()) {
                
                // Offline precedence is decommissioned, recalled, version conflict, then expiry of
                // the cached answer.
                if (RecallManager.isDecommissioned()) {
                    listener.onDecommissioned();
                } else if (RecallManager.isRecalled()) {
                    listener.onRecalled();
                } else if (RecallManager.isVersionConflict()) {
                    listener.onVersionConflict();
                } else if (RecallManager.isValidationExpired()) {
                    listener.onValidationTimeout();
                } else {
                    listener.onUpToDate();
                }
                
            } else {
                
                // With no network and no cached answer there is nothing to go on, so the
                // never-validated alert is reported.
                listener.onNeverValidated();
            }
        }
    }
    
    
    /**
     * Compares supplied version numbers.
     *
     * @param app     - The current app's version (from the INSTALLED apk). Validate
     *               for correctness before calling here.
     * @param minVer - The minimum version allowed upstream. Validate for correctness
     *               before calling here.
     * @return -1 if app < minVer, 0 if app = minVer, 1 if app > minVer
     */
    static Integer compareVersions(String app, String minVer) {
        
        // split takes a regex, so the dot must be escaped. Every part must be numeric, or
        // Integer.valueOf throws NumberFormatException.
        String[] aVal = app.split("\\.");
        String[] bVal = minVer.split("\\.");
        
        int maxLen = Math.max(aVal.length, bVal.length);
        
        int i;
        // Stops at the first index where both strings have a part and the parts differ. For 1.2.3
        // against 1.10.0 that is index 1.
        for (i = 0; i < maxLen; i++) {
            if (i < aVal.length && i < bVal.length) {
                if (!aVal[i].equals(bVal[i])) break;
            }
        }
        
        // Parts compare as integers, so 2 against 10 gives -1. When one version is a prefix of the
        // other, the longer one is greater: 1.2 against 1.2.1 gives -1.
        if (i < aVal.length && i < bVal.length) {
            Integer iA = Integer.valueOf(aVal[i]);
            Integer iB = Integer.valueOf(bVal[i]);
            return Integer.signum(iA.compareTo(iB));
        } else {
            return Integer.signum(aVal.length - bVal.length);
        }
    }
    
    
    /**
     * Check for network within this context
     */
    static boolean isNetworkAvailable(Context context) {
        
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo info = null;
        // A null service or no active network both count as offline.
        if (connectivityManager != null) info = connectivityManager.getActiveNetworkInfo();
        
        return info != null && info.isConnected();
    }
    
    
    // -----------------------------------------------------------------------------------
    //  Various Getters and Setters
    // -----------------------------------------------------------------------------------
    
    static void setValidVersion(String version) {
        RecallPreferences.setValidVersionName(requireContext(), version);
    }
    
    
    static void setDecommissioned(boolean bool) {
        RecallPreferences.setDecommissionedFlag(requireContext(), bool);
    }
    
    
    static void setRecalled(boolean bool) {
        RecallPreferences.setRecalledFlag(requireContext(), bool);
    }
    
    
    static void setVersionValid(boolean bool) {
        RecallPreferences.setVersionValidFlag(requireContext(), bool);
    }
    
    
    static void markValidated() {
        RecallPreferences.markValidated(requireContext());
    }
    
    
    public static void recordValidationTime() {
        RecallPreferences.recordValidationTime(requireContext());
    }
    
    
    public static boolean hasValidated() {
        return RecallPreferences.hasValidated(requireContext());
    }
    
    
    public static boolean isDecommissioned() {
        return RecallPreferences.isDecommissioned(requireContext());
    }
    
    
    public static boolean needsAttention() {
        // Any one of these keeps the app blocked. RecallActivity uses it to decide what back does.
        return isDecommissioned() || isRecalled() || isVersionConflict() || isValidationExpired();
    }
    
    
    public static boolean isRecalled() {
        return RecallPreferences.isRecalled(requireContext());
    }
    
    
    public static boolean isVersionConflict() {
        String appVer = getAppVersion();
        String valid = getValidVersion();
        // With the default floor 0.0.0, a version such as 1.0.0 compares greater, so no conflict
        // is reported before the first successful check.
        int comp = compareVersions(appVer, valid);
        return comp < 0;
    }
    
    
    static String getAppVersion() {
        String version = "";
        try {
            //  Note: We are assuming valid format for this non-server setting.
            version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { /* Ignore */ }
        return version;
    }
    
    
    public static String getValidVersion() {
        return RecallPreferences.getValidVersion(requireContext());
    }
    
    
    public static boolean isValidationExpired() {
        
        long timeout = RecallPreferences.getRecallThreshold(requireContext());
        long last_validation = RecallPreferences.getLastValidationTime(requireContext());
        long now = System.currentTimeMillis();
        
        // Example: with the default 15 day threshold of 1,296,000,000 ms and a last check at T,
        // the cache is expired from T + 1,296,000,000 on.
        if (timeout <= -1) return false;    //  never timeout
        if (timeout == 0) return true;      //  validate always
        
        // A clock set earlier than the last check also counts as expired.
        return now < last_validation || now >= last_validation + timeout;
    }
    
    
    public static Class<?> getActivityClass() {
        return activityClass;
    }
    
    
    private static Context requireContext() {
        
        // Every getter and setter comes through here, so any call before init throws
        // IllegalStateException.
        if (context == null) {
            throw new IllegalStateException("RecallManager has not been initialized. You must create a class that extends Application and call RecallManager.init(...) in the onCreate() method and pass the application context before calling any RecallManager methods.");
        }
        
        return context;
    }
    
    
    /**
     * Outcomes of a recall check. Each dispatched check fires exactly one of these, unless it was
     * skipped because a check was already running.
     */
    public interface RecallListener {
        
        void onUpToDate();
        
        void onDecommissioned();
        
        void onRecalled();
        
        void onVersionConflict();
        
        void onValidationTimeout();
        
        void onNeverValidated();
    }
}
