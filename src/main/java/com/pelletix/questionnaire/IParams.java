/*
 * Read-only survey settings passed to SurveyActivity as a Parcelable intent extra;
 * SurveyBuilder.SurveyParams implements them and the activity reads them while building its screen
 * and on each answer or submit.
 */
package com.pelletix.questionnaire;

import android.os.Parcelable;

import com.pelletix.questionnaire.model.Question;

import java.util.ArrayList;

/**
 * Params interface represents all user exposed values for creating a survey.
 */
public interface IParams extends Parcelable {
    String getBroadcastAction();

    ArrayList<Question> getQuestions();

    String getSubmitBtnText();

    /**
     * SurveyBuilder compares this id with the running survey's id to skip a duplicate launch.
     */
    String getSurveyId();

    String getToolbarSubTitle();

    String getToolbarTitle();

    boolean isBackBtnDisabled();

    boolean isContinualBroadcast();

    boolean isForceLaunch();

    boolean isNumberingVisible();

    boolean isShowToolbar();

    boolean isSubmitAlwaysClickable();

    boolean isSurveyDestructionHandled();
}
