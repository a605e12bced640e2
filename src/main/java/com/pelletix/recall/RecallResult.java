/*
 * Gson-mapped server reply for one recall check: app id, minimum allowed version and two kill
 * switches. Fields absent from the JSON keep their initializers, so a reply without minVersion
 * leaves "0.0.0", which an app version like 1.0 compares above.
 */
package com.pelletix.recall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecallResult {
    
    @Expose
    @SerializedName("appId")
    private String appId;			        //  the name of this application
    
    @Expose
    @SerializedName("minVersion")
    private String minVersion = "0.0.0"; 	//  simple semantic version number, ie: 1.0.2
    
    @Expose
    @SerializedName("recalled")
    private boolean recalled = false;		//  drop-dead remote switch for application
    
    @Expose
    @SerializedName("decommissioned")
    private boolean decommissioned = false; //  drop-dead remote switch for application
    
    
    public String getMinVersion() {
        return minVersion;
    }
    
    
    public boolean isRecalled() {
        return recalled;
    }
    
    
    public boolean isDecommissioned() {
        return decommissioned;
    }
    
    
    @Override
    public String toString() {
        return "RecallResult{" +
                "\nappId='" + appId + '\'' +
                ",\nminVersion='" + minVersion + '\'' +
                ",\nrecalled=" + recalled +
                ",\ndecommissioned=" + decommissioned +
                "\n}";
    }
}
