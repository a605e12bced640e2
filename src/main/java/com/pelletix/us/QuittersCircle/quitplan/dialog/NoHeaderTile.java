/*
 * Tile for AT3Screen data that inflates fragment_tile_a_3 and binds shared content, returning -1
 * (the value of View.NO_ID) in place of a header view id.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.view.View;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT3Screen;

public class NoHeaderTile extends TileFragment<AT3Screen> {
    @Override
    protected View inflateContent(View contentView) {
        bindContent();
        return contentView;
    }

    @Override
    protected int getHeaderId() {
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_a_3;
    }
}
