// Stand-in for Google Play services Wearable (device service, not rebuilt): a data item read as a
// data map.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataMapItem {

    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.getUri(), DataMap.fromBundle(item.dataMap().bundle));
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
