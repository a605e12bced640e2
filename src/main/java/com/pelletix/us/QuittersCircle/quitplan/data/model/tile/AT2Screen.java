/*
 * Tile model that adds a title from tileTitleString and a TileButton list from buttonsDetails to
 * the PlanTile fields; each is null when its key is absent.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

import java.util.ArrayList;

public class AT2Screen extends PlanTile {

    @SerializedName("tileTitleString")
    private String title;

    @SerializedName("buttonsDetails")
    private ArrayList<TileButton> buttons;

    public String getTitle() {
        return title;
    }

    public ArrayList<TileButton> getButtons() {
        return buttons;
    }
}
