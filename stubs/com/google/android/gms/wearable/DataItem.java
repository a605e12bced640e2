// Stand-in for Google Play services Wearable (device service, not rebuilt): a stored data item,
// its uri (wear://<node id>/<path>) and its data map.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {

    private final Uri uri;
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap dataMap() {
        return dataMap;
    }
}
