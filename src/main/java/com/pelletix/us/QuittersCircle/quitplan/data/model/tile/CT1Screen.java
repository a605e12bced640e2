/*
 * Tile model that adds a title from tileTitleString to PlanTile; CT2Screen and CT4Screen extend
 * it.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

public class CT1Screen extends PlanTile {

    @SerializedName("tileTitleString")
    private String title;

    public String getTitle() {
        return title;
    }
}
