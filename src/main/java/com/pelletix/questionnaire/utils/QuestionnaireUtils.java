package com.pelletix.questionnaire.utils;

/**
 * Holds the state of the currently running survey.
 */
public class QuestionnaireUtils {
    /**
     * This state is static, so it is shared across the whole process and lasts until it is set
     * again.
     */
    private static String currentSurveyId;
    private static boolean isSurveyRunning;

    static {
        // It starts as an empty string rather than null, so readers get "" before any survey id is
        // set.
        currentSurveyId = "";
    }

    public static String getCurrentSurveyId() {
        return currentSurveyId;
    }

    /**
     * Returns if there is currently a running survey
     *
     * @return whether a survey is running
     */
    public static boolean isSurveyRunning() {
        return isSurveyRunning;
    }

    public static void setCurrentSurveyId(String currentSurveyId) {
        QuestionnaireUtils.currentSurveyId = currentSurveyId;
    }

    /**
     * Sets when a survey is running
     *
     * @param isSurveyRunning whether a survey is running
     */
    public static void setSurveyRunning(boolean isSurveyRunning) {
        QuestionnaireUtils.isSurveyRunning = isSurveyRunning;
    }
}
