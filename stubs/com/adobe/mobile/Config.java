// Stand-in for the Adobe Mobile SDK (analytics service, not rebuilt): Config keeps the context, the
// configuration text it is given and the debug flag; nothing is sent anywhere.
package com.adobe.mobile;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Config {

    private static Context context;
    private static String configJson;
    private static boolean debugLogging;

    private Config() {
    }

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    /** Reads the whole stream as the configuration text and closes it. */
    public static void overrideConfigStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            configJson = out.toString("UTF-8");
        } catch (IOException e) {
            configJson = null;
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void setDebugLogging(Boolean debug) {
        debugLogging = debug != null && debug;
    }

    public static Context getContext() {
        return context;
    }

    public static String getConfig() {
        return configJson;
    }

    public static boolean getDebugLogging() {
        return debugLogging;
    }
}
