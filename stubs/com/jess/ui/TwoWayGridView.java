// Stand-in for the TwoWayGridView library's grid (com.jess.ui, a widget, not rebuilt): hands the
// adapter, column count and item clicks on to an android.widget.GridView inside it. With one row
// the grid is one horizontal strip of its cells, each as wide as it asks, that scrolls sideways.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private final GridView grid;
    private int rows;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int strip = rows == 1 && getAdapter() != null ? getAdapter().getCount() * getRequestedColumnWidth() : 0;
                super.onMeasure(strip > 0 ? MeasureSpec.makeMeasureSpec(strip, MeasureSpec.EXACTLY) : widthSpec, heightSpec);
            }
        };
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (rows == 1 && adapter.getCount() > 0) { // the strip: a column for each cell, as wide as the first cell asks
            grid.setNumColumns(adapter.getCount());
            grid.setColumnWidth(adapter.getView(0, null, grid).getLayoutParams().width);
            grid.setStretchMode(GridView.NO_STRETCH);
        }
        grid.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return grid.getAdapter();
    }

    public void setNumColumns(int numColumns) {
        grid.setNumColumns(numColumns);
    }

    public void setNumRows(int numRows) {
        rows = numRows;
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
