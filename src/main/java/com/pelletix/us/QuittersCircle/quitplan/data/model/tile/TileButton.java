/*
 * Describes one tile button: a title, a type string, a target string, and tag objects for the
 * button and its links, all read by Gson.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.Utils.YearConstants;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;

import java.util.ArrayList;

public class TileButton{

    @SerializedName("title")
    private String title;

    @SerializedName("Type")
    private String type;

    @SerializedName("target")
    private String target;

    @SerializedName("gaLinkTag")
    private ArrayList<GaTag> linkTags;

    @SerializedName("gaButtonTag")
    private GaTag buttonTag;

    public GaTag getButtonTag() {
        return buttonTag;
    }

    public ArrayList<GaTag> getLinkTags() {
        return linkTags;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Maps the type string to an int through YearConstants.YearCodes.years; a null type, or one
     * the map does not contain, gives -1.
     */
    public int getTypeCode() {
        if (type == null) {
            return -1;
        }
        if (YearConstants.YearCodes.years.containsKey(type)) {
            return YearConstants.YearCodes.years.get(type);
        }
        return -1;
    }

    public String getTarget() {
        return target;
    }
}
