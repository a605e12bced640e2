/*
 * Walks a view tree depth first, in child order, and joins the text of each visible TextView, one
 * per line.
 */
package com.pelletix.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The texts a view shows, one per line. */
public final class Texts {

    private Texts() {
    }

    public static String of(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view cuts off its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // An empty TextView still adds a blank line.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
