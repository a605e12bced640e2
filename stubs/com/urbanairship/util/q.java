// Stand-in for the Urban Airship SDK (push service, not rebuilt): its string helper (obfuscated
// name q); a(String) = isEmpty(String).
package com.urbanairship.util;

public final class q {

    private q() {
    }

    public static boolean a(String value) {
        return value == null || value.length() == 0;
    }
}
