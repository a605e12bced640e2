/*
 * Starts a background connectivity check for every broadcast it receives. Static helpers switch a
 * receiver component on or off through the package manager, which decides whether the system
 * delivers broadcasts to that component at all.
 */
package com.pelletix.us.QuittersCircle.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class NetworkChangedReviever
        extends BroadcastReceiver
{
    private static final String TAG = "com.pelletix.us.QuittersCircle.network.NetworkChangedReviever";

    public static void enableReceiver(Context context, Class<?> receiverClass)
    {
        ComponentName component = new ComponentName(context, receiverClass);
        // Changes the component's enabled state in the package manager rather than registering or
        // unregistering at runtime.
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
    }

    public static void disableReceiver(Context context, Class<?> receiverClass)
    {
        ComponentName component = new ComponentName(context, receiverClass);
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent's contents are ignored. Each broadcast just requests a check, which is
        // skipped if one is already running.
        NetworkUtility.checkConnectivity();
    }
}
