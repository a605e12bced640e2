package com.pelletix.questionnaire.model;

/**
 * Attributes of a question of type A1.
 * List of attributes :
 * 'question'
 *
 * @see QuestionAttribute
 */
class QuestionA1 extends QuestionAttribute {
}
