/*
 * Runs on a broadcast once a survey is finished or left, and does its work through a TaskRunner
 * callback rather than inline. It reads the answered questions, the survey id and the completion
 * flag from the intent extras. It loads the stored survey record, copies each given response into
 * the matching stored question by position, and writes the record back. Only when the flag is true
 * does it also give the survey's dependent tiles the next free tile indexes, open the completion
 * screen, dispatch a survey event and send the analytics tags.
 */
package com.pelletix.us.QuittersCircle.survey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelletix.questionnaire.model.Question;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.ServiceRequest;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.QuittersCircle.survey.model.SurveyDefinition;
import com.pelletix.us.QuittersCircle.survey.model.SurveyQuestion;
import com.pelletix.us.QuittersCircle.survey.activities.SurveyCompletedActivity;

import java.util.ArrayList;
import java.util.List;

public class SurveyCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The context and intent are captured as finals so the queued callback can read them once
        // executeTasks starts it.
        new TaskRunner().addTask(new Callback() {
            @Override
            public void onComplete() {
                // obtain question list from intent
                ArrayList<Question> questionList = intent.getParcelableArrayListExtra("questionList");

                // obtain the survey id
                String surveyId = intent.getStringExtra("KEY_SURVEY_ID");

                // obtain completion status
                boolean surveyCompleted = intent.getBooleanExtra("KEY_SURVEY_COMPLETED", false);

                // update content
                AssetDao assetDao = new AssetDao(context);
                // An id with no stored record gives null, and then nothing is updated, launched or
                // sent.
                Record surveyRecord = (Record) assetDao.findById(surveyId);
                if (surveyRecord != null) {
                    SurveyDefinition survey = surveyRecord.contentAs(SurveyDefinition.class);

                    ArrayList<SurveyQuestion> surveyQuestionList = survey.getQuestions();
                    // update state
                    for (int i = 0; i < questionList.size(); i++) {
                        // Questions are matched by position, so the intent list must be in the
                        // stored order and no longer than it; a question with no response keeps
                        // its stored answer.
                        if (questionList.get(i).getResponse() != null) {// update response
                            surveyQuestionList.get(i).getParsedResponse().setResponse(questionList.get(i).getResponse().getResponseAsString());
                        }
                    }

                    // update completion status
                    survey.setCompleted(surveyCompleted);

                    // update in db
                    Record surveyRecord2 = new Record(surveyRecord.getId(), surveyRecord.getCreateTime(),
                            surveyRecord.getDescription(), surveyRecord.getName(),
                            surveyRecord.getType(), surveyRecord.isActive(), survey, surveyRecord.getCreateTime());
                    // The rebuilt record keeps the stored id, description, name, type and active
                    // flag, and carries the updated survey as its content.
                    assetDao.updateById(surveyRecord2);

                    // add any tile dependent on the survey
                    if (surveyCompleted) {
                        // Tile records are looked up by the dependant badge tile names listed in
                        // the survey content.
                        ArrayList<Record> allDependentTiles = assetDao.findByNames((List) surveyRecord.contentAs(SurveyDefinition.class).getDependantBadgeTiles());
                        if (allDependentTiles != null && !allDependentTiles.isEmpty()) {

                            // The counter is stored as a float and read back as a long, and a
                            // whole block is reserved before the loop: with a next index of 5 and
                            // 3 tiles, 8 is stored and the tiles get 5, 6 and 7.
                            long nextTileIndex = (long) SharedPreferencesStore.getNextTileIndex();
                            SharedPreferencesStore.setNextTileIndex((float) (nextTileIndex + allDependentTiles.size()));

                            for (Record tileRecord : allDependentTiles) {
                                tileRecord.contentAs(PlanTile.class).setIndex(nextTileIndex++);
                                // Every tile is marked shown and saved as current in turn, so the
                                // last tile in the list ends up as the current one.
                                TriggerManager.getInstance().markShown(tileRecord);
                                TriggerManager.getInstance().saveCurrentTile(tileRecord.getId());
                                SharedPreferencesStore.setTileMovementPending(false);
                            }
                        }

                        // launch completed screen
                        Intent intent = AppUtils.newClearTopIntent(context, SurveyCompletedActivity.class);

                        // The completion screen opens only for a completed survey, as this whole
                        // block runs only then.
                        context.startActivity(intent);

                        // fire event
                        IntentDispatcher.dispatchRequest(new ServiceRequest(300, EventPayloadBuilder.buildSurveyEvent(surveyRecord2)));

                        // Tags are sent only when the survey defines a submission tag, and the
                        // same tag goes to both the standard and the internal tracking call.
                        GaTag gaSubmissionTag = survey.getGaSubmission();
                        if (gaSubmissionTag != null) {
                            // send completed tag
                            GAUtil.getInstance(context).sendGaTag(gaSubmissionTag);
                            // send completed tile analytics record
                            GAUtil.getInstance(context).sendInternalGaTag(gaSubmissionTag);
                        }
                    }
                }
            }
        }).executeTasks();
    }
}
