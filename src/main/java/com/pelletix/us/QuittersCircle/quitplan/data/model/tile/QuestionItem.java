/*
 * One journal question with its answer choices, read from question and options; options keeps the
 * JSON order and is null when absent.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuestionItem {

    @SerializedName("question")
    private String question;

    @SerializedName("options")
    private ArrayList<String> options;

    public String getQuestion() {
        return question;
    }

    public ArrayList<String> getOptions() {
        return options;
    }
}
