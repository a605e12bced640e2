/*
 * Tile model that extends PlanTile directly with its own title, a buttonsDetails list of
 * TileButton entries and a string of social sharing options. Each getter returns the parsed value
 * as it is, and null when its key is absent.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

import java.util.ArrayList;

public class MT4Screen extends PlanTile {

    @SerializedName("tileTitleString")
    private String title;

    @SerializedName("buttonsDetails")
    private ArrayList<TileButton> buttons;

    @SerializedName("socialSharingOptions")
    private String socialSharingOptions;

    public String getSocialSharingOptions() {
        return socialSharingOptions;
    }

    public ArrayList<TileButton> getButtons() {
        return buttons;
    }

    public String getTitle() {
        return title;
    }
}
