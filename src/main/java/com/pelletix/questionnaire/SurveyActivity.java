package com.pelletix.questionnaire;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.questionnaire.adapter.QuestionsAdapter;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.utils.QuestionnaireUtils;
import com.pelletix.questionnaire.widgets.CustomItemDecorator;

import java.util.ArrayList;

/**
 * Shows one survey built from the IParams in the "params" extra and broadcasts its answers within
 * this app.
 */
public class SurveyActivity extends AppCompatActivity implements QuestionsAdapter.OnBroadcastRequestedListener {

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private IParams mParams;
    private QuestionsAdapter mQuestionsAdapter;
    private RecyclerView mRecyclerView;
    private Button mSubmitBtn;
    private TextView mToolbarSubHeader;
    private static SurveyActivity sRunningInstance;

    /**
     * Checks whether any question in the list is still unanswered.
     *
     * @return true when at least one question has not been answered.
     */
    private boolean allNotAnswered() {
        return mQuestionsAdapter.getFirstUnansweredQuestion() != -1;
    }

    /**
     * Generates a response for the questions in the list depending on their respective types and
     * broadcasts the answers.
     *
     * @param completed Determines if this broadcast is the result of a survey being completed by the user. Can be false if used for
     *                  continuous broadcasting.
     */
    private void broadcastQuestions(boolean completed) {
        ArrayList<Question> response = mQuestionsAdapter.generateResponse();
        // A null response sends nothing, so receivers get no broadcast for that round.
        if (response != null) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // FLAG_RECEIVER_FOREGROUND exists from API 16 on. It lets receivers run at
                // foreground priority.
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            intent.setAction(mParams.getBroadcastAction());
            // Setting the package limits delivery to receivers in this app.
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra("questionList", response);
            if (completed) {
                // The completed key is absent on continual broadcasts, so receivers that read it
                // with a false default can tell the two apart.
                intent.putExtra("KEY_SURVEY_COMPLETED", true);
            }
            intent.putExtra("KEY_SURVEY_ID", mParams.getSurveyId());
            sendBroadcast(intent);
        }
    }

    /**
     * Setup activity's fields.
     */
    private void initializeFields() {
        mRecyclerView = findViewById(R.id.rv_main_questions_list);
        mCollapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        mToolbarSubHeader = findViewById(R.id.tv_toolbar_sub_header);
        mSubmitBtn = findViewById(R.id.submit);
    }

    /**
     * Sets up the RecyclerView that displays the list of questions.
     *
     * @param adapter passes in the adapter to set on the view.
     */
    private void setRecycler(QuestionsAdapter adapter) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new CustomItemDecorator(getResources().getDimensionPixelSize(R.dimen.item_offset)));
    }

    /**
     * Sets up the buttons text and visibility states.
     * Sets a clickListener.
     */
    private void setSubmitButton() {
        if (mParams.getSubmitBtnText() != null) {
            mSubmitBtn.setText(mParams.getSubmitBtnText());
        }

        setSubmitButtonView();

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allNotAnswered()) {
                    // With open questions, submit only flags the mandatory ones and broadcasts
                    // nothing.
                    mQuestionsAdapter.setErrorOnMandatoryQuestions();
                } else {
                    broadcastQuestions(true);
                    //Disable button after clicking to disallow multiple submissions.
                    mSubmitBtn.setClickable(false);
                    if (!mParams.isSurveyDestructionHandled()) {
                        // When destruction is handled elsewhere the screen stays open, and the
                        // unclickable button blocks a second submit.
                        finish();
                    }
                }
            }
        });
    }

    /**
     * IF isSubmitAlwaysClickable() is false and all questions are not answered.
     * The Button will be grayed and disabled.
     */
    private void setSubmitButtonView() {
        // A disabled button delivers no clicks, so the error marking in the click listener only
        // runs when submit is always clickable.
        if (!mParams.isSubmitAlwaysClickable() && allNotAnswered()) {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * Sets up the Adapter's behavior based on the parameters.
     */
    private void setupAdapter() {
        // Every answer refreshes the submit button's enabled state; onBroadcastRequested
        // broadcasts the answers only in continual mode.
        mQuestionsAdapter.setBroadcastRequestedListener(this);
        mQuestionsAdapter.setShowNumbers(mParams.isNumberingVisible());
    }

    /**
     * Sets up the toolbar behavior.
     */
    private void setupToolbar() {
        if (mParams.isShowToolbar()) {
            if (!TextUtils.isEmpty(mParams.getToolbarTitle())) {
                // The layout may have no collapsing toolbar, so the title is set only when one is
                // found.
                if (mCollapsingToolbarLayout != null) {
                    mCollapsingToolbarLayout.setTitle(mParams.getToolbarTitle());
                }
            }
            if (!TextUtils.isEmpty(mParams.getToolbarSubTitle())) {
                mToolbarSubHeader.setText(mParams.getToolbarSubTitle());
            } else {
                // An empty subtitle hides the header view entirely rather than showing a blank
                // line.
                mToolbarSubHeader.setVisibility(View.GONE);
            }

        } else {
            if (mCollapsingToolbarLayout != null) {
                mCollapsingToolbarLayout.setVisibility(View.GONE);
            }
            mToolbarSubHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Override to prevent exiting the activity using back button if leaving is disabled for this survey
     */
    @Override
    public void onBackPressed() {
        // With back disabled the press is swallowed, so the survey cannot be dismissed that way.
        if (!mParams.isBackBtnDisabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBroadcastRequested() {
        if (mParams.isContinualBroadcast()) {
            broadcastQuestions(false);
        }
        setSubmitButtonView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        mParams = getIntent().getParcelableExtra("params");
        // Without params nothing is set up and the running state stays as it was.
        if (mParams != null) {
            initializeFields();
            setupToolbar();
            ArrayList<Question> mQuestionsList = mParams.getQuestions();
            mQuestionsAdapter = new QuestionsAdapter(mQuestionsList, this);
            setupAdapter();
            setRecycler(mQuestionsAdapter);
            setSubmitButton();

            // SurveyBuilder reads these to skip launching a survey whose id is already showing.
            QuestionnaireUtils.setSurveyRunning(true);
            QuestionnaireUtils.setCurrentSurveyId(mParams.getSurveyId());
            sRunningInstance = this;
        }
    }

    /**
     * Clean up after activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Runs even when onCreate found no params. It clears the current id so the same survey can
        // be launched again, unless a newer survey screen has already taken over.
        if (sRunningInstance == null || sRunningInstance == this) {
            sRunningInstance = null;
            QuestionnaireUtils.setSurveyRunning(false);
            QuestionnaireUtils.setCurrentSurveyId("");
        }
        super.onDestroy();
    }
}
