/*
 * Base Gson model for a plan tile, holding the fields every tile subclass shares: the order index,
 * dependent and deactivation tile ids, supported versions, a Rule expression, the dismiss flag,
 * the background image and tag lists. Subclasses add keys for their own screen. toString
 * serializes the runtime class, so subclass fields appear in the output too.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.model.entity.JsonModel;
import com.pelletix.us.QuittersCircle.model.entity.Rule;

import java.util.ArrayList;

public class PlanTile extends JsonModel {

    public ArrayList<String> getVersionsSupported() {
        return versionsSupported;
    }

    /**
     * The index is kept as text, and setIndex and getIndex convert to and from double.
     */
    @SerializedName("indexOfTile")
    private String index;

    @SerializedName("dependentTileID")
    private ArrayList<String> dependentTileIds;

    @SerializedName("subTitleTextDescription")
    private String subtitle;

    @SerializedName("showDismissButton")
    private boolean showDismissButton;

    @SerializedName("tileBackgroundImageURL")
    private String backgroundImageUrl;

    @SerializedName("gaSocialSharingOptionsTag")
    private ArrayList<GaTag> socialSharingTags;

    @SerializedName("gaDismissTag")
    private ArrayList<GaTag> dismissTags;

    @SerializedName("gaBadgeTileTag")
    private EnabledGaTag badgeTag;

    @SerializedName("deactivationTileID")
    private ArrayList<String> deactivationTileIds;

    @SerializedName("versionsSupported")
    private ArrayList<String> versionsSupported;

    @SerializedName("expression")
    private Rule expression;

    @SerializedName("gaScreenTag")
    private String screenTag;

    /**
     * Stores the text form of the number, so 2 becomes "2.0".
     */
    public void setIndex(double index) {
        this.index = String.valueOf(index);
    }

    public String getScreenTag() {
        return screenTag;
    }

    public Rule getExpression() {
        return expression;
    }

    public EnabledGaTag getBadgeTag() {
        return badgeTag;
    }

    public ArrayList<GaTag> getSocialSharingTags() {
        return socialSharingTags;
    }

    public ArrayList<GaTag> getDismissTags() {
        return dismissTags;
    }

    /**
     * A value that contains "https" anywhere is returned unchanged. Any other value is appended to
     * the base_asset_image_url string resource, so "tiles/a.png" becomes that base followed by
     * "tiles/a.png". A null value stays null.
     */
    public String getBackgroundImageUrl() {
        if (backgroundImageUrl != null) {
            return backgroundImageUrl.contains("https") ? backgroundImageUrl : QCApplication.getInstance().getString(R.string.base_asset_image_url) + backgroundImageUrl;
        }
        return null;
    }

    /**
     * The text is parsed on every call. A JSON value of "3" gives 3.0, a null index throws
     * NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public double getIndex() {
        return Double.parseDouble(index);
    }

    public ArrayList<String> getDependentTileIds() {
        return dependentTileIds;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isShowDismissButton() {
        return showDismissButton;
    }

    public ArrayList<String> getDeactivationTileIds() {
        return deactivationTileIds;
    }

    @Override
    public String toString() {
        return AppUtils.createGson().toJson(this);
    }
}
