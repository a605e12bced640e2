// Stand-in for Google Play services Wearable (device service, not rebuilt): a data item read as a
// data map.
package com.google.android.gms.wearable;

public final class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromBundle(item.dataMap().bundle));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
