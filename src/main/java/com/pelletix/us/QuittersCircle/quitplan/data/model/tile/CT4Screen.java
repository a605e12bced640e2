/*
 * Extends CT1Screen with footer text and a string of social sharing options, read as they are from
 * footerText and socialSharingOptions and null when absent.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;

public class CT4Screen extends CT1Screen {

    @SerializedName("footerText")
    private String footerText;

    @SerializedName("socialSharingOptions")
    private String socialSharingOptions;

    public String getFooterText() {
        return footerText;
    }

    public String getSocialSharingOptions() {
        return socialSharingOptions;
    }
}
