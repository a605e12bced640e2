package com.pelletix.questionnaire.model;

/**
 * Attributes of a question of type A2.
 * List of attributes :
 * 'question'
 *
 * @see QuestionAttribute
 */
class QuestionA2 extends QuestionAttribute {
}
