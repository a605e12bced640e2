/*
 * Plain tile for AT1Screen data: it inflates the fragment_tile_a1 layout, binds the shared tile
 * content with no extra views, and uses txtMilestoneHeader as its header view.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.view.View;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT1Screen;

public class BaseTileFragment extends TileFragment<AT1Screen> {
    @Override
    protected View inflateContent(View contentView) {
        bindContent();
        return contentView;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtMilestoneHeader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_a1;
    }
}
