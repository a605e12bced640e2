package com.pelletix.us.QuittersCircle.survey.model;

/**
 * This is a model object that holds valid data for a slider type question.
 */
class SliderSurveyResponse extends SurveyResponse {
}
