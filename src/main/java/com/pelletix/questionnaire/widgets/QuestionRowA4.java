/*
 * Answers a choice question with a spinner whose first entry is a prompt and whose other entries
 * are the attribute's options. Selecting an option stores its spinner position as the response.
 * Selecting the prompt clears the response and shows the error for a mandatory question. Both
 * cases notify the update listener. instantiate rebuilds the adapter and listener on every bind
 * and restores a stored position.
 */
package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionA4;
import com.pelletix.questionnaire.model.Response;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class QuestionRowA4 extends AbstractQuestionRow {
    private Spinner mSpinner;

    public QuestionRowA4(Activity activity) {
        super(activity);
    }

    @Override
    protected View generateQuestionView(ViewGroup viewParent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_question_row_a4,
                viewParent, false);
        mSpinner = (Spinner) view.findViewById(R.id.spinner);
        return view;
    }

    @Override
    public void instantiate(final Question question) {
        super.instantiate(question);
        if (question == null) {
            return;
        }

        // Casting null yields null without error, so the null check that follows still guards the
        // options lookup.
        QuestionA4 questionA4 = (QuestionA4) question.getQuestionAttribute();
        if (question.getQuestionAttribute() == null) {
            return;
        }

        ArrayList<String> listOptions = new ArrayList<>(questionA4.getOptions());
        // The prompt goes first, on a copy so that rebinding adds no second one. For example,
        // [a, b, c] becomes [prompt, a, b, c], and picking c stores 3.
        listOptions.add(0, getContext().getString(R.string.select_position));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, listOptions.toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter on each bind keeps the options of a previously bound question out of the
        // list.
        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (getQuestion() != null) {
                    if (i != 0) {
                        // The raw spinner position is stored, so responses count from 1: the first
                        // option is stored as 1.
                        question.setResponse(new Response<>(i));
                        dismissError();
                    } else {
                        if (getQuestion().isMandatoryExpressed()) {
                            showError();
                        }
                        getQuestion().setResponse(null);
                    }

                }
                // Notifies on every selection, the prompt included.
                getAnswerUpdateListener().notifyUpdate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

        if (isAnswered(question)) {
            // Because the prompt holds position 0, a stored response maps straight back to its
            // spinner position, e.g. "3" selects the third option.
            mSpinner.setSelection(Integer.parseInt(question.getResponse().getResponseAsString()),
                    true);
        }
    }
}
