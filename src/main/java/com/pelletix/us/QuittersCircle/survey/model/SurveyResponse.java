package com.pelletix.us.QuittersCircle.survey.model;

import com.google.gson.annotations.SerializedName;

/**
 * This is a model object that holds valid data for a single Response.
 * It is populated from a GsonBuilder parsed JsonObject string using the valid GSON field names below.
 */
public class SurveyResponse {

	/**
	 * Read from the "response" key of a question's attributes JSON; null when that key is absent.
	 */
	@SerializedName("response")
	private String response;

	public String getResponse(){
		return response;
	}

	public void setResponse(String response){
		this.response = response;
	}
}
