/*
 * Adds a fixed gap below each RecyclerView item by setting only the bottom offset, keeping the
 * other offsets the superclass set.
 */
package com.pelletix.questionnaire.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomItemDecorator extends RecyclerView.ItemDecoration {
    private final int mVerticalSpacing;

    public CustomItemDecorator(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = mVerticalSpacing;
    }
}
