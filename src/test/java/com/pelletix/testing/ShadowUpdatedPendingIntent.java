package com.pelletix.testing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's FLAG_UPDATE_CURRENT: Android replaces the extras of the pending intent that matches with
 * the new intent's (the newest only); Robolectric merges the new ones into the old. This replaces them.
 */
@Implements(PendingIntent.class)
public class ShadowUpdatedPendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return updated(ShadowPendingIntent.getActivity(context, requestCode, intent, flags), intent, flags);
    }

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return updated(ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags), intent, flags);
    }

    private static PendingIntent updated(PendingIntent pending, Intent intent, int flags) {
        if (pending != null && (flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
            shadowOf(pending).getSavedIntent().replaceExtras(intent);
        }
        return pending;
    }
}
