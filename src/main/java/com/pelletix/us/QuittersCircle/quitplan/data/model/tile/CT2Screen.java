/*
 * Extends CT1Screen with a badge image URL and a string of social sharing options, which is read
 * as plain text.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;

public class CT2Screen extends CT1Screen {

    @SerializedName("badgeImageURL")
    private String badgeImageUrl;

    @SerializedName("socialSharingOptions")
    private String socialSharingOptions;

    /**
     * Uses the same rule as PlanTile's background image: a value containing "https" passes
     * through, any other value gets the base_asset_image_url prefix, and null stays null.
     */
    public String getBadgeImageUrl() {
        if (badgeImageUrl != null) {
            return badgeImageUrl.contains("https") ? badgeImageUrl : QCApplication.getInstance().getString(R.string.base_asset_image_url) + badgeImageUrl;
        }
        return null;
    }

    public String getSocialSharingOptions() {
        return socialSharingOptions;
    }
}
