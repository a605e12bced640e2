/*
 * Builds intents that open a caller-chosen activity class with an ALERT_TYPE extra naming why the
 * app is blocked: decommissioned, recalled, version conflict, validation timeout or never
 * validated. RecallActivity passes the activity class registered in RecallManager.init. Each
 * intent sets NO_HISTORY and EXCLUDE_FROM_RECENTS, so the alert activity is dropped from the back
 * stack once the user leaves it and is not listed in recents.
 */
package com.pelletix.recall;

import android.content.Context;
import android.content.Intent;

public class AlertIntents {

    /**
     * Key under which each factory stores one of the values below; the first two values are
     * lowercase words and the rest upper-case tokens, so a reader must match each string exactly.
     */
    public static final String INTENT_ALERT_TYPE = "ALERT_TYPE";
    public static final String INTENT_ALERT_DEC = "decommissioned";
    public static final String INTENT_ALERT_RECALLED = "recalled";
    public static final String INTENT_ALERT_VALIDATION_TIME_OUT = "ALERT_VALIDATION_TIME_OUT";
    public static final String INTENT_ALERT_NEVER_VALIDATED = "ALERT_NEVER_VALIDATED";
    public static final String INTENT_ALERT_VERSION_CONFLUCT = "VERSION_CONFLICT";

    public static Intent createDecommissionedIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_ALERT_TYPE, INTENT_ALERT_DEC);
        // setFlags replaces all flags rather than adding them, so the intent carries no NEW_TASK
        // flag and is started from an Activity context, as RecallActivity does.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createRecalledIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_ALERT_TYPE, INTENT_ALERT_RECALLED);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createVersionConflictIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_ALERT_TYPE, INTENT_ALERT_VERSION_CONFLUCT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createValidationTimeoutIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_ALERT_TYPE, INTENT_ALERT_VALIDATION_TIME_OUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createNeverValidatedIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_ALERT_TYPE, INTENT_ALERT_NEVER_VALIDATED);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

}
