// Stand-in for the Urban Airship SDK (push service, not rebuilt): the notification id generator
// (obfuscated name k); a() = nextID(), counting up from 1000 within the process.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class k {

    private static final AtomicInteger nextId = new AtomicInteger(1000);

    private k() {
    }

    public static int a() {
        return nextId.getAndIncrement();
    }
}
