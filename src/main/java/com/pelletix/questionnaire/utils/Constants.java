package com.pelletix.questionnaire.utils;

/**
 * Constants class
 * <p/>
 * Contains reference to the static fields
 */
public class Constants {

    /**
     * Constants class
     * <p/>
     * Contains reference to the static fields associated to the question rows
     */
    public static final class QuestionRowConstants {
        public static final String KEY_PARAMS = "params";
        public static final String KEY_QUESTION_LIST = "questionList";
        public static final boolean YES_SELECTED = true;
        public static final boolean NO_SELECTED = false;
        public static final int DEFAULT_PROGRESS = 2;
        /**
         * This is the same -1 value that getFirstUnansweredQuestion returns when no mandatory
         * question is left unanswered.
         */
        public static final int NO_SCROLL_POSITION = -1;
        public static final int SEEKBAR_MAX_VALUE = 100;
        public static final int BUTTON_PADDING = 5;
        public static final int BUTTON_BOTTOM_MARGIN = 20;
        public static final String EMPTY_STRING = "";
        public static final int ARRAY_OFFSET = 1;

        /**
         * The private constructor keeps this holder of constants from being instantiated.
         */
        private QuestionRowConstants() {
        }
    }

    /**
     * Constants class
     * <p/>
     * Contains reference to the static fields associated to the survey
     */
    public static final class SurveyConstants {

        public static final String KEY_SURVEY_ID        = "KEY_SURVEY_ID";
        public static final String KEY_SURVEY_COMPLETED = "KEY_SURVEY_COMPLETED";

        /**
         * The intent action for when survey is finished.
         */
        public static final String SURVEY_FINISHED_ACTION = "com.pelletix.questionnaire.SurveyFinished";

        /**
         * The private constructor keeps this holder of constants from being instantiated.
         */
        private SurveyConstants() {
        }
    }
}
