package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.view.View;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT3Screen;

/**
 * Content-only tile. It has no header id (unsetValue), no share buttons of its own, and setupView only
 * resets the share state.
 */
public class PlainTileFragment extends TileFragment<CT3Screen> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_c_3;
    }

    @Override
    protected int getHeaderId() {
        return unsetValue;
    }

    @Override
    protected View inflateContent(View view) {
        resetShareState();
        return view;
    }
}
