package com.pelletix.us.pfizerdefaultmodule.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Base for the module's manifest receivers. Subclasses handle each broadcast in handleReceive; a
 * receiver declared disabled in the manifest is turned on with enableReceiver.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    public abstract void handleReceive(Context context, Intent intent);

    /**
     * Turns the manifest-declared receiver on so the system delivers broadcasts to it.
     */
    public static void enableReceiver(Context context, Class<?> receiverClass) {
        ComponentName component = new ComponentName(context, receiverClass);
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReceive(context, intent);
    }
}
