/*
 * Routes alarm action strings to work. The three quit-plan actions each start a tile trigger on
 * TriggerManager's background thread, and the midnight survey action may show a pending survey.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.content.Context;

import com.pelletix.questionnaire.utils.QuestionnaireUtils;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.survey.scheduler.SurveyLauncher;

/**
 * Handles dispatching specific alarm actions.
 */
public class TriggerDispatcher {

    /**
     * Unknown actions do nothing. A null action throws NullPointerException, because Java's string
     * switch calls hashCode on it.
     */
    public void dispatch(Context context, String action) {

        switch (action) {
            case "com.pelletix.us.QuittersCircle.quitplan.TRIGGER_ACCOMPLISHMENT":
                TriggerManager.getInstance().triggerAsync("QD_MT3");
                break;
            case "com.pelletix.us.QuittersCircle.quitplan.TRIGGER_DOC_APPOINTMENT":
                TriggerManager.getInstance().triggerAsync("DOC1_MT2");
                break;
            case "com.pelletix.us.QuittersCircle.quitplan.TRIGGER_REFLECTION":
                TriggerManager.getInstance().triggerAsync("journal");
                break;
            case "com.pelletix.us.QuittersCircle.survey.MIDNIGHT_TRIGGER":
                // The pending survey is shown when the user is logged in and no survey is already
                // running.
                if(QCApplication.getInstance().isLoggedIn() && !QuestionnaireUtils.isSurveyRunning()) {
                   SurveyLauncher.showPendingSurvey();
                }
                break;
            default:
                break;
        }
    }
}
