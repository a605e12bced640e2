// Stand-in for Google Play services Wearable (device service, not rebuilt): the data map, under
// the obfuscated name k that the app also uses; DataMap extends it. Values are kept in a Bundle,
// nested data maps as nested Bundles.
package com.google.android.gms.wearable;

import android.os.Bundle;

public abstract class k {

    final Bundle bundle;

    k(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    public Object remove(String key) {
        Object old = bundle.get(key);
        bundle.remove(key);
        return old;
    }

    public void putAll(DataMap dataMap) {
        bundle.putAll(new Bundle(dataMap.bundle));
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public int getInt(String key) {
        return bundle.getInt(key);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    public byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }

    public void putDataMap(String key, DataMap value) {
        bundle.putBundle(key, new Bundle(value.bundle));
    }

    /** A copy of the values as a Bundle. */
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
