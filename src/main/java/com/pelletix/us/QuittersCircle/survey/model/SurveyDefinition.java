/*
 * Gson-mapped description of one survey. The trigger is a day number kept as a string and parsed
 * by SurveyLauncher, and the audience is matched against "Quitter" or "Supporter". The questions
 * are turned into questionnaire cards.
 */
package com.pelletix.us.QuittersCircle.survey.model;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.model.entity.JsonModel;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;

import java.util.ArrayList;

public class SurveyDefinition extends JsonModel {

	@SerializedName("trigger")
	private String trigger;

	@SerializedName("audience")
	private String audience;

	@SerializedName("questions")
	private ArrayList<SurveyQuestion> questions;

	@SerializedName("dependantBadgeTile")
	private ArrayList<String> dependantBadgeTiles;

	@SerializedName("gaSubmission")
	private GaTag gaSubmission;

	/**
	 * Has no SerializedName annotation. SurveyLauncher skips a survey whose definition reports it
	 * completed.
	 */
	private boolean completed;


	public String getTrigger(){
		return trigger;
	}

	public void setCompleted(boolean completed){
		this.completed = completed;
	}

	public String getAudience(){
		return audience;
	}

	public ArrayList<SurveyQuestion> getQuestions(){
		return questions;
	}

	public ArrayList<String> getDependantBadgeTiles(){
		return dependantBadgeTiles;
	}

	public boolean isCompleted(){
		return completed;
	}

	public GaTag getGaSubmission(){
		return gaSubmission;
	}
}
