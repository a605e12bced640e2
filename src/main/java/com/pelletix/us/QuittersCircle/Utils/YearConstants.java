/*
 * Holds a read-only lookup from year strings to year integers for 2001 through 2006.
 */
package com.pelletix.us.QuittersCircle.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class YearConstants {

    public static final class YearCodes {

        /**
         * An anonymous HashMap subclass filled once when the class loads and exposed only through
         * the unmodifiable view below.
         */
        private static final Map<String, Integer> mutableYears = new HashMap<String, Integer>() {
            {
                put("2001", 2001);
                put("2002", 2002);
                put("2003", 2003);
                put("2004", 2004);
                put("2005", 2005);
                put("2006", 2006);
            }
        };

        /**
         * Writes through this view throw UnsupportedOperationException, and lookups of years not
         * in the map return null.
         */
        public static final Map<String, Integer> years = Collections.unmodifiableMap(mutableYears);
    }
}
