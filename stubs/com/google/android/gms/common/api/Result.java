// Stand-in for Google Play services (device service, not rebuilt): a call's result with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
