// Stand-in for Google Play services Wearable (device service, not rebuilt): a map of values sent
// between the devices; the accessors are in k, the obfuscated name the app also uses.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap extends k {

    public DataMap() {
        super(new Bundle());
    }

    DataMap(Bundle bundle) {
        super(bundle);
    }

    public static DataMap fromBundle(Bundle bundle) {
        return new DataMap(new Bundle(bundle));
    }
}
