/*
 * Journal tile model holding a header string and a list of QuestionItem entries, each with a
 * question and its answer options, read from questionsHeader and questions.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

import java.util.ArrayList;

public class DailyJournal extends PlanTile {

    @SerializedName("questionsHeader")
    private String questionsHeader;

    @SerializedName("questions")
    private ArrayList<QuestionItem> questions;

    public ArrayList<QuestionItem> getQuestions() {
        return questions;
    }

    public String getQuestionsHeader() {
        return questionsHeader;
    }

}
