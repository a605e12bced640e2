// Stand-in for Google Play services Wearable (device service, not rebuilt): builds a data map and
// turns it into a PutDataRequest for its path.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataMapRequest {

    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A data item path must start with '/': " + path);
        }
        return new PutDataMapRequest(new Uri.Builder().scheme("wear").path(path).build());
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, DataMap.fromBundle(dataMap.bundle));
    }
}
