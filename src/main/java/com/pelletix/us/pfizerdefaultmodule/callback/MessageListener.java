/*
 * Declares a single callback through which a received PfizerMessage is handed to its listener.
 */
package com.pelletix.us.pfizerdefaultmodule.callback;

import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

/**
 * Handle rcvd messages
 */

public interface MessageListener {
    void onPfizerMessage(PfizerMessage message);
}
