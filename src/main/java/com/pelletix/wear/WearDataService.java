/*
 * Base WearableListenerService that turns incoming capability changes, data events and messages
 * into calls on overridable hooks, and then on listeners held in static maps keyed by capability
 * name or path. The three entry points are final, so subclasses react only through onRawMessage,
 * onCapabilityNodes and onDataEvent, each of which runs before the matching listeners. Keys match
 * with or without a leading slash.
 */
package com.pelletix.wear;

import android.content.Context;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class WearDataService extends WearableListenerService {

    public interface CapabilityListener {
        void onNodesChanged(String nodeCapability, Node[] nodes);
    }

    public interface MessageListener {
        void onMessage(String path, byte[] message);
    }

    public interface DataListener {
        void onDataItemEvent(String path, int eventType, DataMap dataMap);
    }

    private static final HashMap<String, List<CapabilityListener>> capabilityListeners = new HashMap<>();
    private static final HashMap<String, List<MessageListener>> messageListeners = new HashMap<>();
    private static final HashMap<String, List<DataListener>> dataListeners = new HashMap<>();

    /**
     * Tries the path without its leading slash first, then with one: for "/sync" or "sync" it
     * returns "sync" if that key exists, else "/sync", else null. Message and data listeners
     * receive this matched key rather than the incoming path.
     */
    private static String findMatchingKey(HashMap hashMap, String path) {

        // An empty map or path returns null; a path of just "/" becomes "" after stripping and is
        // looked up as "" and then "/".
        if (hashMap.size() == 0 || path.length() == 0) {
            return null;
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (hashMap.containsKey(path)) {
            return path;
        } else if (hashMap.containsKey("/" + path)) {
            return "/" + path;
        }

        return null;
    }

    protected void onRawMessage(Context context, String path, byte[] message) {

    }

    protected void onCapabilityNodes(Context context, String nodeCapability, Node[] nodes) {

    }

    protected void onDataEvent(String path, int eventType, DataMap dataMap) {

    }

    @Override
    public final void onCapabilityChanged(CapabilityInfo capabilityInfo) {

        // Built once, so the hook and every listener get the same array.
        Node[] nodes = capabilityInfo.getNodes().toArray(new Node[capabilityInfo.getNodes().size()]);

        onCapabilityNodes(this, capabilityInfo.getName(), nodes);

        // Capability listeners still get the name as reported, not the matched key.
        String path = findMatchingKey(capabilityListeners, capabilityInfo.getName());

        if (path != null && path.length() > 0) {

            List<CapabilityListener> listeners = capabilityListeners.get(path);

            for (CapabilityListener listener : listeners) {
                listener.onNodesChanged(capabilityInfo.getName(), nodes);
            }
        }
    }

    @Override
    public final void onDataChanged(DataEventBuffer dataEvents) {

        // Each event is frozen out of the buffer first, since the DataEventBuffer is only valid
        // during this call.
        Iterator<DataEvent> iterator = FreezableUtils.freezeIterable(dataEvents).iterator();

        while (iterator.hasNext()) {

            DataEvent event = iterator.next();

            String path = event.getDataItem().getUri().getPath();
            // Any type other than TYPE_CHANGED maps to 2, and those events carry a null DataMap.
            int eventType = event.getType() == DataEvent.TYPE_CHANGED ? /* Changed */ 1 : /* Deleted */ 2;
            DataMap dataMap = eventType == 1 ? DataMapItem.fromDataItem(event.getDataItem()).getDataMap() : null;

            onDataEvent(path, eventType, dataMap);

            path = findMatchingKey(dataListeners, path);

            if (path != null) {

                List<DataListener> listeners = dataListeners.get(path);

                if (listeners != null) {

                    for (DataListener listener : listeners) {
                        listener.onDataItemEvent(path, eventType, dataMap);
                    }
                }
            }
        }
    }

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {

        // The hook sees the path exactly as sent, before any key matching.
        onRawMessage(this, messageEvent.getPath(), messageEvent.getData());

        String path = findMatchingKey(messageListeners, messageEvent.getPath());

        if (path != null && path.length() > 0) {

            List<MessageListener> listeners = messageListeners.get(path);

            for (MessageListener listener : listeners) {
                listener.onMessage(path, messageEvent.getData());
            }
        }
    }
}
