package com.pelletix.questionnaire.model;

import java.util.ArrayList;

/**
 * Attributes of a question with a list of options.
 * <p/>
 * This class is used for the question types A4, A7 and A8.
 * <p/>
 * List of attributes :
 * 'question'
 * 'options'
 *
 * @see QuestionAttribute
 */
public class QuestionA4 extends QuestionAttribute {
    /**
     * With no SerializedName, Gson matches the JSON key "options" by field name; the field is null
     * when that key is absent.
     */
    private ArrayList<String> options;

    /**
     * Allows to get the list of options
     */
    public ArrayList<String> getOptions() {
        return options;
    }
}
