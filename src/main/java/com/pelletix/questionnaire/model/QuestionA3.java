package com.pelletix.questionnaire.model;

import com.google.gson.annotations.SerializedName;

/**
 * Attributes of a question of type A3, which holds a value range.
 * List of attributes :
 * 'question'
 * 'min'
 * 'max'
 *
 * @see QuestionAttribute
 */
public class QuestionA3 extends QuestionAttribute {
    @SerializedName("max")
    private int max;

    @SerializedName("min")
    private int min;

    /**
     * Checks whether min is greater than max; the resulting IllegalStateException is caught and ignored.
     */
    private void isRangeValid() {
        // The check never alters or rejects anything: getMin and getMax return the parsed values
        // even when min exceeds max. Both default to 0 when missing from the JSON.
        if (this.min > this.max) {
            try {
                throw new IllegalStateException("minimum value cannot be greater than maximum value");
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Getter for the max value.
     *
     * @return the max value
     */
    public int getMax() {
        isRangeValid();
        return this.max;
    }

    /**
     * Getter for the min value.
     *
     * @return the min value
     */
    public int getMin() {
        isRangeValid();
        return this.min;
    }
}
