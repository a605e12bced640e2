/*
 * Holds a category, action and label that Gson reads from the keys gaCategory, gaAction and
 * gaLabel, with read-only getters.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;

public class GaTag {
	
	@SerializedName("gaCategory")
	private String category;

	@SerializedName("gaAction")
	private String action;

	@SerializedName("gaLabel")
	private String label;
	
	public String getCategory(){
		return category;
	}
	
	public String getAction(){
		return action;
	}
	
	public String getLabel(){
		return label;
	}
	
	/**
	 * Writes the tag back out as JSON using the keys gaCategory, gaAction and gaLabel; for an
	 * EnabledGaTag the enabled flag is included too.
	 */
	@Override
	public String toString() {
		return AppUtils.createGson().toJson(this);
	}
}
