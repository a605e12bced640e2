package com.pelletix.testing;

import java.io.PrintStream;

/**
 * The start command's steps for the device's events: time passing, alarms, push messages,
 * notifications and links. The README lists them.
 */
final class HostEvents {

    private HostEvents() {
    }

    /** Plays the step if it is one of the host's events, printing what it shows to out; false if it is not one. */
    static boolean perform(AppDriver driver, String name, String arg, PrintStream out) {
        switch (name) {
            default:
                return false;
        }
    }
}
