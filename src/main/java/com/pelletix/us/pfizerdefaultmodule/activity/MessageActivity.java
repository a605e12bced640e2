/*
 * Base activity that turns broadcasts on the BROADCAST_MESSAGE action into calls to the subclass's
 * onPfizerMessage and onPfizerError hooks. The receiver is registered in onResume and unregistered
 * in onPause, so broadcasts arrive only while the activity is in the foreground. onCreate prepares
 * a progress dialog and locks the screen to portrait.
 */
package com.pelletix.us.pfizerdefaultmodule.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.MiscUtils;

public abstract class MessageActivity extends AppCompatActivity {
    private final String logTag = getLogTag();

    public ProgressDialog progressDialog;

    protected abstract String getLogTag();
    protected abstract void onPfizerMessage(PfizerMessage message, Intent intent);
    protected abstract void onPfizerError(PfizerError error);

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras carry enum ordinals. A missing key yields -1, and any index outside the
            // enum's range is ignored; for example, index 3 with three constants is dropped. One
            // intent may carry both a message and an error, and then both hooks run, message
            // first.
            int messageIndex = intent.getIntExtra("PFIZER_MESSAGE_KEY", -1);
            PfizerMessage[] messages = PfizerMessage.values();
            if (messageIndex >= 0 && messageIndex < messages.length) {
                onPfizerMessage(messages[messageIndex], intent);
            }
            int errorIndex = intent.getIntExtra("PFIZER_ERROR_KEY", -1);
            PfizerError[] errors = PfizerError.values();
            if (errorIndex >= 0 && errorIndex < errors.length) {
                onPfizerError(errors[errorIndex]);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiver != null) {
            // Pairs with the registration in onResume. The two calls must stay in these matching
            // callbacks, because unregistering a receiver that is not registered throws.
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MiscUtils.retryCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ( MiscUtils.retryCount > 0) MiscUtils.retryCount--;
    }
}
