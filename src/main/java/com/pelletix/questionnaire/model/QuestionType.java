package com.pelletix.questionnaire.model;

/**
 * This interface has predefined int values for each type of question family.
 * <p>
 * Each type selects the question row widget and the {@link QuestionAttribute} subclass used to parse its attributes.
 *
 * @see QuestionAttribute
 */
public interface QuestionType {

    /**
     * These numbers are the JSON "questionType" values and the RecyclerView view types. An unknown
     * number renders an A1 row and has no attribute.
     */
    int TYPE_A1 = 1;

    int TYPE_A2 = 2;

    int TYPE_A3 = 3;

    int TYPE_A4 = 4;

    int TYPE_A5 = 5;

    int TYPE_A6 = 6;

    /**
     * Its attributes are parsed as {@link QuestionA4}.
     */
    int TYPE_A7 = 7;

    /**
     * Its attributes are parsed as {@link QuestionA4}.
     */
    int TYPE_A8 = 8;
}
