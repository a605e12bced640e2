// Stand-in for the Adobe Mobile SDK (analytics service, not rebuilt): Config takes the context and
// the configuration stream (closed unread) and the debug flag; nothing is sent anywhere.
package com.adobe.mobile;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class Config {

    private Config() {
    }

    public static void setContext(Context c) {
    }

    public static void overrideConfigStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public static void setDebugLogging(Boolean debug) {
    }
}
