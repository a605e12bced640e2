/*
 * Extends MT1Screen with a buttonsDetails list and returns its first two buttons as the positive
 * and negative actions.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MT2Screen extends MT1Screen {

    @SerializedName("positiveAction")
    private TileButton positiveAction;

    /**
     * Replaces any JSON positiveAction with buttons.get(0), so buttons must be non-null and
     * non-empty.
     */
    public TileButton getPositiveAction() {
        positiveAction = buttons.get(0);
        return positiveAction;
    }

    @SerializedName("negativeAction")
    private TileButton negativeAction;

    /**
     * Takes buttons.get(1) in the same way, which needs at least two buttons.
     */
    public TileButton getNegativeAction() {
        negativeAction = buttons.get(1);
        return negativeAction;
    }

    @SerializedName("buttonsDetails")
    private ArrayList<TileButton> buttons;


}
