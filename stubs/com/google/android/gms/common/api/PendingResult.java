// Stand-in for Google Play services (device service, not rebuilt): the pending result of a call.
// The stand-in's calls finish on this device at once, so await returns the result straight away.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
