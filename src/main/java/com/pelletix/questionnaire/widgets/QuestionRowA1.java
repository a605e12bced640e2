/*
 * Answers a yes/no question with two buttons. The chosen button takes the accent color and the
 * other turns gray, and both are gray while the question is unanswered. instantiate binds the
 * question, restores the highlight from the stored response and registers this row as the click
 * listener of both buttons. A click stores a boolean response, clears the error, updates the
 * highlight and notifies the update listener.
 */
package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.Response;

@SuppressLint("ViewConstructor")
public class QuestionRowA1 extends AbstractQuestionRow implements View.OnClickListener {
    private Button mButtonNo;

    private Button mButtonYes;

    public QuestionRowA1(Activity activity) {
        super(activity);
    }

    private void resetView() {
        mButtonYes.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        mButtonNo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
    }

    /**
     * true highlights yes and false highlights no; each call sets both buttons, so no earlier
     * highlight remains.
     */
    private void setView(boolean isPressed) {
        if (isPressed) {
            mButtonNo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
            mButtonYes.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            mButtonNo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            mButtonYes.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        }
    }

    @Override
    protected View generateQuestionView(ViewGroup viewParent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_question_row_a1,
                viewParent, false);
        mButtonNo = (Button) view.findViewById(R.id.btn_question_row_a1_no);
        mButtonYes = (Button) view.findViewById(R.id.btn_question_row_a1_yes);

        return view;
    }

    @Override
    public void instantiate(Question question) {
        super.instantiate(question);
        if (isAnswered(question)) {
            // parseBoolean gives true only for the text true, ignoring case; any other stored text
            // highlights no.
            setView(Boolean.parseBoolean(question.getResponse().getResponseAsString()));
        } else {
            resetView();
        }
        mButtonNo.setOnClickListener(this);
        mButtonYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks before any question is bound are ignored.
        if (getQuestion() == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_question_row_a1_no:
                getQuestion().setResponse(new Response<>(false));
                dismissError();
                setView(false);
                break;
            case R.id.btn_question_row_a1_yes:
                getQuestion().setResponse(new Response<>(true));
                dismissError();
                setView(true);
                break;
            default:
                // An unknown view id returns before notifying, so only the two buttons trigger an
                // update.
                return;
        }
        // Used without a null check, so the listener must be set before the first click.
        getAnswerUpdateListener().notifyUpdate();
    }
}
