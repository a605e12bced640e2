/*
 * Inflates the subclass's layout and hands it to createView. It forwards BROADCAST_MESSAGE
 * broadcasts to the onPfizerMessage and onPfizerError hooks, decoding them the same way as
 * MessageActivity. The receiver is registered with the host activity in onAttach and unregistered
 * in onDetach, so it stays active even while the fragment is not visible. The host activity must
 * implement MessageListener and is held in host between attach and detach.
 */
package com.pelletix.us.pfizerdefaultmodule.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.callback.MessageListener;

public abstract class BaseFragment extends Fragment {
    private final String logTag = getLogTag();
    protected MessageListener host;
    public ProgressDialog progressDialog;

    protected abstract int getLayoutId();
    protected abstract View createView(View view, ViewGroup container, Bundle savedInstanceState);
    protected abstract String getLogTag();
    protected abstract void onPfizerMessage(PfizerMessage message, Intent intent);
    protected abstract void onPfizerError(PfizerError error);

    public void showProgress(String message) {
        // Requires onCreateView to have run, since that is where progressDialog is created.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
    }
    public void dismissProgress() {
        if (progressDialog != null) {

            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Indices are enum ordinals. A -1 from a missing key, or any out-of-range index,
                // is ignored.
                int messageIndex = intent.getIntExtra("PFIZER_MESSAGE_KEY", -1);
                PfizerMessage[] messages = PfizerMessage.values();
                if (messageIndex >= 0 && messageIndex < messages.length)
                    onPfizerMessage(messages[messageIndex], intent);
                int errorIndex = intent.getIntExtra("PFIZER_ERROR_KEY", -1);
                PfizerError[] errors = PfizerError.values();
                if (errorIndex >= 0 && errorIndex < errors.length)
                    onPfizerError(errors[errorIndex]);
            }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast comes before registration, so an activity that is not a MessageListener
            // gets no receiver, and the rethrown exception ends the attach.
            this.host = (MessageListener) activity;
            IntentFilter intentFilter = new IntentFilter(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
            activity.registerReceiver(receiver, intentFilter);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        view = this.createView(view, container, savedInstanceState);
        // progressDialog is recreated on each view creation so that it is bound to the current
        // activity rather than to one from before a configuration change.
        this.setRetainInstance(true);
        progressDialog = new ProgressDialog(this.getActivity());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
