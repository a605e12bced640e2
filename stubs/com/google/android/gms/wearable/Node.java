// Stand-in for Google Play services Wearable (device service, not rebuilt): a device of the
// wearable network. With no watch paired, the only node is this device.
package com.google.android.gms.wearable;

public final class Node {

    private final String id;
    private final boolean nearby;

    Node(String id, boolean nearby) {
        this.id = id;
        this.nearby = nearby;
    }

    public String getId() {
        return id;
    }

    public boolean isNearby() {
        return nearby;
    }
}
