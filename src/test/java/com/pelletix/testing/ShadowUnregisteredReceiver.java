package com.pelletix.testing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's broadcast delivery: Robolectric posts a broadcast to the receivers registered when it
 * is sent and delivers it even to one unregistered before its turn (a fragment's, detached as its
 * activity is destroyed). Android drops it then, and so does this.
 */
@Implements(BroadcastReceiver.class)
public class ShadowUnregisteredReceiver extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver real;

    @Override
    @Implementation
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == real) {
                super.onReceive(context, intent, abort);
                return;
            }
        }
        if (real.getPendingResult() != null) {
            real.getPendingResult().finish();
        }
    }
}
