// Stand-in for Google Play services Wearable (device service, not rebuilt): this device as the only
// node of the wearable network. It keeps the data items in memory and hands every data change and
// every message sent to its node to the app's WearableListenerService subclass: the service the
// app's manifest declares for the action com.google.android.gms.wearable.DATA_CHANGED or
// MESSAGE_RECEIVED (with a wear: data filter) or BIND_LISTENER, started with the event as extras.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LocalNode {

    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_TYPE = "com.google.android.gms.wearable.EXTRA_TYPE";
    static final String EXTRA_PATH = "com.google.android.gms.wearable.EXTRA_PATH";
    static final String EXTRA_DATA = "com.google.android.gms.wearable.EXTRA_DATA";

    private static final String TAG = "LocalWearNode";
    private static final Map<String, DataItem> items = new LinkedHashMap<>();
    private static String nodeId;

    private LocalNode() {
    }

    static synchronized Node node() {
        if (nodeId == null) {
            nodeId = Integer.toHexString(new SecureRandom().nextInt() & 0x7fffffff);
        }
        return new Node(nodeId, true);
    }

    static DataItem put(Context context, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(node().getId()).path(request.getUri().getPath()).build();
        DataItem item = new DataItem(uri, DataMap.fromBundle(request.dataMap().bundle));
        synchronized (LocalNode.class) {
            items.put(uri.toString(), item);
        }
        deliverDataEvent(context, DataEvent.TYPE_CHANGED, item);
        return item;
    }

    /** The item at the uri; a uri without a node id matches the path on any node. */
    static synchronized DataItem get(Uri uri) {
        for (DataItem item : items.values()) {
            if (matches(item.getUri(), uri)) {
                return item;
            }
        }
        return null;
    }

    static int delete(Context context, Uri uri) {
        List<DataItem> removed = new ArrayList<>();
        synchronized (LocalNode.class) {
            for (DataItem item : new ArrayList<>(items.values())) {
                if (matches(item.getUri(), uri)) {
                    items.remove(item.getUri().toString());
                    removed.add(item);
                }
            }
        }
        for (DataItem item : removed) {
            deliverDataEvent(context, DataEvent.TYPE_DELETED, new DataItem(item.getUri(), new DataMap()));
        }
        return removed.size();
    }

    /** Only this device's node is connected; a message to any other node is not delivered. */
    static boolean sendMessage(Context context, String targetNodeId, String path, byte[] data) {
        String localId = node().getId();
        if (!localId.equals(targetNodeId)) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PATH, path);
        extras.putByteArray(EXTRA_DATA, data);
        deliver(context, ACTION_MESSAGE_RECEIVED,
                new Uri.Builder().scheme("wear").authority(localId).path(path).build(), extras);
        return true;
    }

    /**
     * This device offers the capabilities listed in the app's "android_wear_capabilities" array, and
     * those a watch app would offer when a host plays that watch on this device (the comma-separated
     * system property "wear.watch.capabilities").
     */
    static CapabilityInfo capability(Context context, String name) {
        Set<Node> nodes = new HashSet<>();
        int id = context.getResources().getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        if (id != 0) {
            for (String offered : context.getResources().getStringArray(id)) {
                if (offered.equals(name)) {
                    nodes.add(node());
                }
            }
        }
        for (String offered : System.getProperty("wear.watch.capabilities", "").split(",")) {
            if (offered.trim().equals(name)) {
                nodes.add(node());
            }
        }
        return new CapabilityInfo(name, nodes);
    }

    private static boolean matches(Uri itemUri, Uri query) {
        String host = query.getAuthority();
        return (host == null || host.isEmpty() || host.equals(itemUri.getAuthority()))
                && String.valueOf(itemUri.getPath()).equals(query.getPath());
    }

    private static void deliverDataEvent(Context context, int type, DataItem item) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TYPE, type);
        extras.putBundle(EXTRA_DATA, item.dataMap().toBundle());
        deliver(context, ACTION_DATA_CHANGED, item.getUri(), extras);
    }

    private static void deliver(Context context, String action, Uri uri, Bundle extras) {
        Set<ComponentName> services = new LinkedHashSet<>();
        services.addAll(find(context, new Intent(action, uri)));
        services.addAll(find(context, new Intent(ACTION_BIND_LISTENER)));
        for (ComponentName service : services) {
            Intent intent = new Intent(action, uri).setComponent(service).putExtras(extras);
            try {
                context.startService(intent);
            } catch (IllegalStateException | SecurityException e) {
                Log.w(TAG, "Cannot start " + service + " for " + action, e);
            }
        }
    }

    private static List<ComponentName> find(Context context, Intent query) {
        query.setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(query, 0);
        if (found == null) {
            return Collections.emptyList();
        }
        List<ComponentName> names = new ArrayList<>();
        for (ResolveInfo info : found) {
            ServiceInfo s = info.serviceInfo;
            if (s != null) {
                names.add(new ComponentName(s.packageName, s.name));
            }
        }
        return names;
    }
}
