// Stand-in for the TwoWayGridView library's item layout params (com.jess.ui, obfuscated name
// b_2.e, a widget, not rebuilt): cell width and height, as the GridView inside TwoWayGridView takes
// them.
package com.jess.ui.b_2;

import android.widget.AbsListView;

public class e extends AbsListView.LayoutParams {

    public e(int width, int height) {
        super(width, height);
    }
}
