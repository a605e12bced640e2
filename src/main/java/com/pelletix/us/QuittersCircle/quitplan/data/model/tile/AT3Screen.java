package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

public class AT3Screen extends AT1Screen {

    /**
     * PlanTile's subtitle: both read "subTitleTextDescription", and Gson takes a JSON name once
     * per class hierarchy.
     */
    @Override
    public String getSubtitle() {
        return super.getSubtitle();
    }

}
