/*
 * Plain mutable holder that pairs a key and value string with a questionnaire Response; it has no
 * logic, and each field stays null until its setter is called.
 */
package com.pelletix.us.QuittersCircle.regex.model;

import com.pelletix.questionnaire.model.Response;

public class RegexEntry{
	private String key;
	private String value;
	private Response response;

	public String getKey(){
		return key;
	}

	public void setResponse(Response response){
		this.response = response;
	}

	public void setKey(String key){
		this.key = key;
	}

	public String getValue(){
		return value;
	}

	public void setValue(String value){
		this.value = value;
	}

	public Response getResponse(){
		return response;
	}
}
