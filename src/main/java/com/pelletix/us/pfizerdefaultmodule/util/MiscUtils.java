package com.pelletix.us.pfizerdefaultmodule.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("PMD")
public class MiscUtils {
    public static final String LOG_TAG = "com.pelletix.us.pfizerdefaultmodule.e.d";

    /**
     * 20000 ms, i.e. 20 seconds.
     */
    public static int TIMEOUT_MILLIS = 20000;
    public static int retryCount = 0;

    /**
     * Copy contents of an InputStream to an OutputStream.
     *
     * @param in  InputStream
     * @param out OutputStream
     */
    public static void copyStream(InputStream in, OutputStream out) {

        // Any exception ends the copy and is rethrown unchecked, so the caller is told that out
        // may hold only part of the input.
        try {
            byte[] buffer = new byte[1024];
            int len;
            while (true) {
                // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the
                // caller owns both.
                len = in.read(buffer, 0, 1024);
                if (len != -1) {
                    out.write(buffer, 0, len);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * @param context the current context.
     * @return true if the device is in 24 hour display format, false otherwise
     */
    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
