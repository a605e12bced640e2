/*
 * Contract for binding a question to a row, checking for an answer and showing or clearing an
 * error.
 */
package com.pelletix.questionnaire.widgets;

import com.pelletix.questionnaire.model.Question;

public interface IQuestionable {
    void dismissError();

    void instantiate(Question question);

    void instantiate(Question question, int questionNumber);

    boolean isAnswered(Question question);

    void showError();

}
