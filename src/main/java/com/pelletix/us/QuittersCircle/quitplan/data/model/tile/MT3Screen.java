package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Titled tile whose buttons come from buttonsDetails.
 */
public class MT3Screen extends MT1Screen {

    @SerializedName("buttonsDetails")
    private ArrayList<TileButton> buttons;

    public ArrayList<TileButton> getButtons() {
        return buttons;
    }
}
