/*
 * Single-method unit of work that TaskRunner runs on a pool thread.
 */
package com.pelletix.tasks;

public interface Callback {

    void onComplete();

}
