package com.pelletix.recall.service;

import com.pelletix.recall.RecallResult;

/**
 * Source of the upstream recall answer. RecallCheckTask calls it off the main thread.
 */
public interface RecallService {

    /**
     * Fetches the current recall answer for this app.
     *
     * @return the answer, or null when it could not be fetched or read.
     */
    RecallResult fetchResult();
}
