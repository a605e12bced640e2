// Stand-in for Google Play services Wearable (device service, not rebuilt): a capability and the
// nodes that offer it.
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Set;

public final class CapabilityInfo {

    private final String name;
    private final Set<Node> nodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        this.name = name;
        this.nodes = Collections.unmodifiableSet(nodes);
    }

    public String getName() {
        return name;
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
