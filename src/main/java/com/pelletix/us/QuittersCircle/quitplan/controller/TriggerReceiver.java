/*
 * Receives the scheduled alarm broadcasts and forwards each intent's action, with the context, to
 * a fresh TriggerDispatcher.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new TriggerDispatcher()
            .dispatch(
                context,
                intent.getAction()
            );
    }
}
