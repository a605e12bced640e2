package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;

public class AT3Screen extends AT1Screen {

    @SerializedName("subTitleTextDescription")
    private String subtitle2;

    /**
     * Returns this class's own subtitle2 field rather than PlanTile's subtitle.
     */
    @Override
    public String getSubtitle() {
        return subtitle2;
    }

}
