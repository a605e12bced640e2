/*
 * Lists three view states: empty, loading and full.
 */
package com.pelletix.us.QuittersCircle.Widget;

public enum UIState {
    Empty,
    Loading,
    Full,
}
