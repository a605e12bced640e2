/*
 * Hosts one BaseFragment, made by the subclass, inside the container of a fixed layout. It also
 * keeps a shared counter in MiscUtils that rises on each start and falls on each stop.
 */
package com.pelletix.us.pfizerdefaultmodule.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.pelletix.us.app.core.R;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;
import com.pelletix.us.pfizerdefaultmodule.callback.MessageListener;
import com.pelletix.us.pfizerdefaultmodule.util.MiscUtils;

public abstract class FragmentHostActivity extends AppCompatActivity implements MessageListener {

    private final String logTag = getLogTag();

    protected abstract String getLogTag();

    protected abstract BaseFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pfizer);

       // The fragment is added only on first creation. After recreation the fragment manager
       // restores the existing fragment, so replacing it again would build a second instance.
       if(savedInstanceState == null) {
           getSupportFragmentManager().beginTransaction()
                   .replace(R.id.container,this.createFragment()).commit();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.d(logTag, "++++In PfizerAutoHostFragmentActivity - onCreate onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        MiscUtils.retryCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors the increment in onStart and never lets the shared counter drop below zero.
        if ( MiscUtils.retryCount > 0) MiscUtils.retryCount--;
    }

}
