package com.pelletix.questionnaire.model;

/**
 * Attributes of a question of type A6.
 * List of attributes :
 * 'question'
 *
 * @see QuestionAttribute
 */
class QuestionA6 extends QuestionAttribute {
}
