// Stand-in for Google Play services Wearable (device service, not rebuilt): the service that
// receives the wearable network's data changes and messages. LocalNode starts it with one event
// per start; the event is handed to onDataChanged or onMessageReceived on a background thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.Collections;

public abstract class WearableListenerService extends Service {

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatch(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void dispatch(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Uri uri = intent.getData();
        if (LocalNode.ACTION_DATA_CHANGED.equals(intent.getAction()) && uri != null) {
            Bundle data = intent.getBundleExtra(LocalNode.EXTRA_DATA);
            DataItem item = new DataItem(uri, data == null ? new DataMap() : DataMap.fromBundle(data));
            DataEvent event = new DataEvent(intent.getIntExtra(LocalNode.EXTRA_TYPE, DataEvent.TYPE_CHANGED), item);
            onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
        } else if (LocalNode.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            onMessageReceived(new MessageEvent(intent.getStringExtra(LocalNode.EXTRA_PATH),
                    intent.getByteArrayExtra(LocalNode.EXTRA_DATA)));
        }
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            thread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This stub returns null for every bind, so the service can only be reached by being
        // started. The Play services listener returns its own binder to a bind with its listener
        // action, and delivers events through that binder.
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}
