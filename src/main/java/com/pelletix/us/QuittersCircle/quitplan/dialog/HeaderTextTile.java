/*
 * Shows a CT1Screen tile whose header text size TextSizeFixer computes from the title, using the
 * CONTENT_TILE_1 rules.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.controller.text.TextSizeFixer;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT1Screen;

public class HeaderTextTile extends TileFragment<CT1Screen> {
    @Override
    protected View inflateContent(View contentView) {
        // A missing screen or title leaves the title unset, and the size is then computed from
        // whatever getTitle returns.
        if (getScreen() != null && getScreen().getTitle() != null)
            setTitle(getScreen().getTitle());

        TextView bodyText = (TextView) contentView.findViewById(getHeaderId());
        float fixedSize = new TextSizeFixer(getContext()).getTextSize(getTitle(), TextSizeFixer.TextSizeRules.CONTENT_TILE_1);
        // The computed size is applied in raw pixels, so it is not scaled again as sp.
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fixedSize);
        bindContent();
        return contentView;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtTileHeader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_c_1;
    }
}
