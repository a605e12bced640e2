// Stand-in for Google Play services Wearable (device service, not rebuilt): a request to store a
// data item at a path.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {

    private final Uri uri;
    private final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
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
