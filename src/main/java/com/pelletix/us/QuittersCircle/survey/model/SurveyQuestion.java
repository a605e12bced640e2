package com.pelletix.us.QuittersCircle.survey.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;

/**
 * This is a model object that holds valid data for a single question in a survey.
 * It is populated from a GsonBuilder parsed JsonObject string using the valid GSON field names below.
 */
@SuppressWarnings("unused")
public class SurveyQuestion {
	@SerializedName("id")
	private int questionId;

	@SerializedName("isMandatory")
	private boolean mandatory;

	@SerializedName("questionType")
	private String questionType; // "BUTTON", "SLIDER" or another type

	@SerializedName("attributes")
	private JsonObject attributes;

	private SurveyResponse parsedResponse;

	// Populate the appropriate subclass of SurveyResponse
	private void parseResponse(String attributesJsonString){
		SurveyResponse result;
		// A null questionType throws NullPointerException in this switch. Matching is
		// case-sensitive here, while SurveyLauncher compares "SLIDER" ignoring case.
		switch(getQuestionType()){
			case "SLIDER":
				result = AppUtils.createGson().fromJson(attributesJsonString, SliderSurveyResponse.class);
				break;
			case "BUTTON":
				result = AppUtils.createGson().fromJson(attributesJsonString, ButtonSurveyResponse.class);
				break;
			default:
				result = AppUtils.createGson().fromJson(attributesJsonString, SurveyResponse.class);
				break;
		}

		parsedResponse = result;
	}

	public int getQuestionId(){
		return questionId;
	}

	public boolean isMandatory(){
		return mandatory;
	}

	public String getQuestionType(){
		return questionType;
	}

	public JsonObject getAttributes(){
		return attributes;
	}

	/**
	 * Parsed on the first call and cached. It stays null while attributes is null, so callers that
	 * dereference the result need attributes present.
	 */
	public SurveyResponse getParsedResponse(){
		if(parsedResponse == null && getAttributes() != null){
			parseResponse(getAttributes().toString());
		}
		return parsedResponse;
	}

	@Override
	public String toString()
	{
		// Serializes the whole question, including parsedResponse once it has been parsed.
		return AppUtils.createGson().toJson(this);
	}
}
