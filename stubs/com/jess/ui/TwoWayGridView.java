// Stand-in for the TwoWayGridView library's grid (com.jess.ui, a widget, not rebuilt): hands the
// adapter, column count and item clicks on to an android.widget.GridView inside it. With one row
// the grid is one horizontal strip of numColumns cells.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private final GridView grid;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridView(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        grid.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return grid.getAdapter();
    }

    public void setNumColumns(int numColumns) {
        grid.setNumColumns(numColumns);
    }

    /** GridView lays out by columns only; the row count is not used. */
    public void setNumRows(int numRows) {
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            grid.setOnItemClickListener(null);
            return;
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TwoWayGridView.this, view, position, id);
            }
        });
    }
}
