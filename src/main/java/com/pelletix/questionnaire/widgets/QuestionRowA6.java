/*
 * Answers a yes/no question with a switch whose text reads yes or no once answered and is blank
 * before that. instantiate attaches the check listener first and then restores the switch from the
 * stored response. Each toggle stores a boolean response, updates the text and notifies the update
 * listener.
 */
package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.Response;

@SuppressLint("ViewConstructor")
public class QuestionRowA6 extends AbstractQuestionRow {

    private SwitchCompat mSwitch;

    public QuestionRowA6(Activity activity) {
        super(activity);
    }

    private void manipulateView(Question question) {
        if (isAnswered(question)) {
            // parseBoolean gives true only for the text true, ignoring case. If this changes the
            // checked state, the listener attached just before runs, storing the same value back
            // and notifying.
            mSwitch.setChecked(Boolean.parseBoolean(question.getResponse().getResponseAsString()));
            setView(Boolean.parseBoolean(question.getResponse().getResponseAsString()));
        } else {
            // An unanswered question clears the text but leaves the checked state as it was.
            resetView();
        }
    }

    private void resetView() {
        mSwitch.setText("");
    }

    private void setListener(final Question question) {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                compoundButton.setChecked(isChecked);
                // Uses the question captured when this listener was attached; a later bind
                // replaces the listener.
                question.setResponse(new Response<>(isChecked));
                setView(isChecked);
                getAnswerUpdateListener().notifyUpdate();
            }
        });
    }

    private void setView(boolean isSelected) {
        if (isSelected) {
            mSwitch.setText(R.string.yes);
        } else {
            mSwitch.setText(R.string.no);
        }
    }

    @Override
    protected View generateQuestionView(ViewGroup viewParent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_question_row_a6,
                viewParent, false);
        mSwitch = (SwitchCompat) view.findViewById(R.id.switch_select);
        return view;
    }

    @Override
    public void instantiate(Question question) {
        super.instantiate(question);

        setListener(question);
        manipulateView(question);
    }
}
