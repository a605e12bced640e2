/*
 * Holds an organisation's provider number, logo address and custom message, read by Gson from the
 * JSON keys named in the annotations. It also turns a relative logo path into a full URL.
 */
package com.pelletix.us.QuittersCircle.organisedcustomers.model;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.entity.JsonModel;

public class OrganisationInfo extends JsonModel {

    @SerializedName("provider")
    private int provider;

    @SerializedName("organizationLogoURL")
    private String organizationLogoUrl;

    @SerializedName("customMessage")
    private String customMessage;

    public String getLogoUrl()
    {
        // Matches "https" anywhere in the string, not only as the scheme. Other values get the
        // base asset URL prepended with no separator added, so "logos/a.png" becomes that base
        // followed directly by "logos/a.png".
        if(organizationLogoUrl == null)
            return null;
        else if (organizationLogoUrl.contains("https"))
            return organizationLogoUrl;
        // relative logo paths are resolved against the asset image base url
        return QCApplication.getInstance().getString(R.string.base_asset_image_url) + organizationLogoUrl;
    }

    public String getCustomMessage()
    {
        return this.customMessage;
    }

    /**
     * Returns 0 when the JSON has no provider value, since the int field is then never set.
     */
    public int getProviderId() {
        return this.provider;
    }
}
