// Stand-in for Google Play services (device service, not rebuilt): the status of a call's result.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    /** The client was not connected when the call was made. */
    public static final int API_NOT_CONNECTED = 17;
    /** The message's target node is not connected (Wearable status code). */
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
