/*
 * Keeps the recall state in one private SharedPreferences file: the server flags, the minimum
 * valid version, a validated marker, the threshold and the last validation time. Every setter uses
 * apply, so the disk write is asynchronous but later reads in the same process see the value at
 * once. Getters supply defaults for a fresh install: not validated, not recalled or
 * decommissioned, version "0.0.0", a 15-day threshold and a last validation time of 0.
 */
package com.pelletix.recall;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

class RecallPreferences {
    
    static final String RECALL_PREFS_NAME = "com.pelletix.reuse.recallservice.NAME";
    
    //  Preference Keys
    final static String PREF_APP_HAS_VALIDATED = "APP_HAS_VALIDATED";
    final static String PREF_APP_VALID_VERSION = "APP_VALID_VERSION";
    final static String PREF_APP_VERSION_VALID = "APP_VERSION_VALID";
    final static String PREF_APP_RECALLED = "APP_RECALLED";
    final static String PREF_APP_DECOMMISSIONED = "APP_DECOMMISSIONED";
    /**
     * RecallManager.isValidationExpired reads this as follows: a negative value never expires, 0
     * always expires, and a positive value is the allowed age in milliseconds.
     */
    final static String PREF_RECALL_THRESHOLD_TIME = "RECALL_THRESHOLD_TIME";  //  time in milliseconds allowed before server validation (default is 15 days)
    final static String PREF_RECALL_LAST_VALIDATION_TIME = "RECALL_LAST_VALIDATION_TIME";  //  last time the system connected to upstream
    
    
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(RECALL_PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    
    static void setRecallThreshold(Context context, long time) {
        getPreferences(context).edit().putLong(PREF_RECALL_THRESHOLD_TIME, time).apply();
    }
    
    
    static void setValidVersionName(Context context, String name) {
        getPreferences(context).edit().putString(PREF_APP_VALID_VERSION, name).apply();
    }
    
    
    static void setDecommissionedFlag(Context context, boolean isDecommissioned) {
        getPreferences(context).edit().putBoolean(PREF_APP_DECOMMISSIONED, isDecommissioned).apply();
    }
    
    
    static void setRecalledFlag(Context context, boolean isRecalled) {
        getPreferences(context).edit().putBoolean(PREF_APP_RECALLED, isRecalled).apply();
    }
    
    
    static void setVersionValidFlag(Context context, boolean isValid) {
        getPreferences(context).edit().putBoolean(PREF_APP_VERSION_VALID, isValid).apply();
    }
    
    
    static void markValidated(Context context) {
        getPreferences(context).edit().putBoolean(PREF_APP_HAS_VALIDATED, true).apply();
    }
    
    
    static void recordValidationTime(Context context) {
        long now = System.currentTimeMillis();
        getPreferences(context).edit().putLong(PREF_RECALL_LAST_VALIDATION_TIME, now).apply();
    }
    
    
    static boolean hasValidated(Context context) {
        return getPreferences(context).getBoolean(PREF_APP_HAS_VALIDATED, false);
    }
    
    
    static boolean isDecommissioned(Context context) {
        return getPreferences(context).getBoolean(PREF_APP_DECOMMISSIONED, false);
    }
    
    
    static boolean isRecalled(Context context) {
        return getPreferences(context).getBoolean(PREF_APP_RECALLED, false);
    }
    
    
    static String getValidVersion(Context context) {
        // With the default "0.0.0", an app version such as 1.0 compares above it (1 against 0 in
        // the first part), so no conflict is reported before the first server check.
        return getPreferences(context).getString(PREF_APP_VALID_VERSION, "0.0.0");
    }
    
    
    static long getRecallThreshold(Context context) {
        return getPreferences(context).getLong(PREF_RECALL_THRESHOLD_TIME, TimeUnit.DAYS.toMillis(15));
    }
    
    
    static long getLastValidationTime(Context context) {
        // A default of 0 measures the age from the epoch, so a positive threshold counts as
        // expired until recordValidationTime has run.
        return getPreferences(context).getLong(PREF_RECALL_LAST_VALIDATION_TIME, 0);
    }
}
