/*
 * Chooses a text size for a tile from the length of its text. TextSizeRules maps ascending
 * character-count bounds to dimension resources, and TextSizeFixer converts the chosen resource to
 * pixels through the context's resources.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller.text;

import android.content.Context;

import com.pelletix.us.QuittersCircle.R;

public class TextSizeFixer {
    private final Context context;

    public TextSizeFixer(Context context) {
        this.context = context;
    }

    /**
     * text must not be null. getDimension returns the chosen dimension in pixels for the current
     * display.
     */
    public float getTextSize(String text, TextSizeRules rules) {
        int numChars = text.length();

        return context.getResources().getDimension(rules.lookupSize(numChars));
    }


    public enum TextSizeRules {
        CONTENT_TILE_1(
                R.dimen.tile_text_size_lowest,
                new int[]{20, R.dimen.tile_text_size_medium_big},
                new int[]{30, R.dimen.tile_text_size_medium_big},
                new int[]{50, R.dimen.tile_text_size_medium_big},
                new int[]{80, R.dimen.tile_text_size_medium_small},
                new int[]{120, R.dimen.tile_text_size_lowest}
        ),
        CONTENT_TILE_2(
                R.dimen.tile_text_size_lowest,
                new int[]{20, R.dimen.tile_text_size_medium_big},
                new int[]{40, R.dimen.tile_text_size_medium},
                new int[]{70, R.dimen.tile_text_size_lowest}
        ),;

        private final int[][] ranges;
        private final int defaultSize;

        TextSizeRules(int defaultSize, int[]... ranges) {
            this.defaultSize = defaultSize;
            this.ranges = ranges;
        }

        /**
         * Returns the resource of the first range whose bound is at least the count and above the
         * previous bound. A count of 0, or one beyond the last bound, gets defaultSize. For
         * CONTENT_TILE_2, 35 chars satisfies 20 < 35 <= 40 and gives tile_text_size_medium, while
         * 100 chars exceeds 70 and gets tile_text_size_lowest.
         */
        int lookupSize(int checkNumChars) {
            for (int i = 0; i < ranges.length; ++i) {
                // - The [i - 1] check can never result in -1 because of the short-circuit mechanism of conditional predicate checking.
                if (checkNumChars <= ranges[i][0] && checkNumChars > ((i == 0) ? 0 : ranges[i - 1][0])) {
                    return ranges[i][1];
                }
            }

            return defaultSize;
        }
    }
}
