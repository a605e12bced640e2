package com.pelletix.questionnaire.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Main/General question attribute model.
 *
 * @see QuestionA1
 * @see QuestionA2
 * @see QuestionA3
 * @see QuestionA4
 * @see QuestionA5
 * @see QuestionA6
 */
public class QuestionAttribute {

    /**
     * Shared attribute to all question elements
     */
    @SerializedName("question")
    private String question;

    /**
     * Getter for the question value
     */
    public String getQuestion() {
        // Gson fills this from the "question" key, whichever subclass is being parsed.
        return question;
    }

    /**
     * See in {@link Question#toString()}
     *
     * @see Question#toString()
     */
    @Override
    public String toString() {
        // Gson serializes the runtime subclass's fields, and Question writes this JSON into the
        // parcel and parses it back.
        return new GsonBuilder().create().toJson(this);
    }
}
