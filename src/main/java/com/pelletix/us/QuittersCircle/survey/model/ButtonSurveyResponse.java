package com.pelletix.us.QuittersCircle.survey.model;

/**
 * This is a model object that holds valid data for a BUTTON type question.
 */
class ButtonSurveyResponse extends SurveyResponse {
}
