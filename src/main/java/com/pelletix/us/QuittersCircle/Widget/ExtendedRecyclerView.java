/*
 * A RecyclerView built through the usual three constructors whose one change is that scrollTo
 * calls with absolute coordinates are discarded.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ExtendedRecyclerView extends RecyclerView {

    public ExtendedRecyclerView(Context context) {
        super(context);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignores all scrollTo requests.
     */
    @Override
    public void scrollTo(int x, int y) {
        //Do nothing
    }
}
