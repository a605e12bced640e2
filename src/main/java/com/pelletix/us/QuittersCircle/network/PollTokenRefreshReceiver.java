/*
 * Starts the token refresh service, without the initial-download broadcast, each time a broadcast
 * arrives.
 */
package com.pelletix.us.QuittersCircle.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PollTokenRefreshReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        TokenRefreshService.startRefreshService(context, false);
    }
}
