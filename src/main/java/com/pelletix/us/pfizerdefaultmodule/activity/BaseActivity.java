package com.pelletix.us.pfizerdefaultmodule.activity;

import android.support.v7.app.AppCompatActivity;

import com.pelletix.us.pfizerdefaultmodule.callback.MessageListener;
import com.pelletix.us.pfizerdefaultmodule.util.MiscUtils;

/**
 * Root of the app's toolbar screens. Each screen names itself through getLogTag and, as the
 * MessageListener its fragments talk to, takes their messages in onPfizerMessage(PfizerMessage).
 * Broadcast messages and errors reach the screens through the receiver of the app's BaseActivity.
 */
public abstract class BaseActivity extends AppCompatActivity implements MessageListener {

    protected abstract String getLogTag();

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
