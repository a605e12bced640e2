/*
 * Declares package-private callbacks for hide toggling, offset, scale and reset.
 */
package com.pelletix.us.QuittersCircle.Widget;

interface ViewStateListener {
        void onToggle(boolean hidden);

        void onOffset(float offset);

        void onScale(float scale);

        void onReset();
    }
