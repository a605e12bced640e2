package com.pelletix.testing;

import java.io.PrintStream;

/**
 * The start command's steps for what comes from outside the device: the network, the web service
 * as other people's devices change it, the recall service's answer and the watch. The README lists them.
 */
final class HostPeers {

    private HostPeers() {
    }

    /** Plays the step if it is one of the host's events, printing what it shows to out; false if it is not one. */
    static boolean perform(AppDriver driver, String name, String arg, PrintStream out) {
        switch (name) {
            default:
                return false;
        }
    }
}
