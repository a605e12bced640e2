package com.pelletix.questionnaire.model;

import com.google.gson.annotations.SerializedName;

/**
 * Attributes of a question of type A5.
 * List of attributes :
 * 'question'
 * 'max'
 *
 * @see QuestionAttribute
 */
public class QuestionA5 extends QuestionAttribute {
    /**
     * Stays 0 when "max" is absent from the attribute JSON.
     */
    @SerializedName("max")
    private int max;

    /**
     * Getter for the max value.
     *
     * @return the max value
     */
    public int getMax() {
        return max;
    }
}
