/*
 * Answers a numeric question through a number picker dialog that opens when the value text is
 * tapped. Each bind reads the range from the question attribute, shows the stored response or a
 * blank text, and builds a fresh dialog. The dialog's value-change listener keeps the latest pick
 * in mNewVal. Its OK listener stores that value as the response and shows it. The tap handler
 * reopens the dialog at mNewVal.
 */
package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionA3;
import com.pelletix.questionnaire.model.Response;

@SuppressLint("ViewConstructor")
public class QuestionRowA3 extends AbstractQuestionRow {

    private TextView mTextView;
    private CustomNumberPickerDialog mCustomNumberPickerDialog;
    /**
     * Last picked value. It starts from the stored response or the minimum, and updates on every
     * scroll even if OK is never pressed.
     */
    private int mNewVal;

    public QuestionRowA3(Activity activity) {
        super(activity);
    }

    @Override
    protected View generateQuestionView(ViewGroup viewParent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout
                .layout_question_row_a3, viewParent, false);
        mTextView = (TextView) view.findViewById(R.id.tv_question_row_a3_picker);
        return view;
    }

    @Override
    public void instantiate(final Question question) {
        super.instantiate(question);

        QuestionA3 questionA3 = null;
        if (question != null) {
            questionA3 = (QuestionA3) question.getQuestionAttribute();
        }

        // A null question or attribute ends the bind after the common setup, so no dialog or tap
        // handler is set up by this bind.
        if (questionA3 == null) {
            return;
        }

        int currentValue;
        if (isAnswered(question)) {
            mTextView.setText(question.getResponse().getResponseAsString());
            // The stored response is parsed back as a decimal int, e.g. "7" gives 7.
            currentValue = Integer.parseInt(question.getResponse().getResponseAsString());
        } else {
            mTextView.setText("");
            // An unanswered question opens the picker at the attribute's minimum, e.g. 1 for a
            // range of 1 to 10.
            currentValue = questionA3.getMin();
        }
        mNewVal = currentValue;

        mCustomNumberPickerDialog = new CustomNumberPickerDialog()
                .setMinValue(questionA3.getMin())
                .setMaxValue(questionA3.getMax())
                .setCurrentValue(mNewVal)
                .setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        mNewVal = newVal;
                        // Notifies on each scroll, while the response itself changes only on OK.
                        getAnswerUpdateListener().notifyUpdate();
                    }
                })
                .setPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTextView.setText(String.valueOf(mNewVal));
                        question.setResponse(new Response<>(mNewVal));
                        dismissError();
                        getAnswerUpdateListener().notifyUpdate();
                    }
                });

        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dialog already added to the fragment manager is not shown again, so a quick
                // double tap opens one picker.
                if (mCustomNumberPickerDialog.isAdded()) {
                    return;
                }
                // mNewVal may have moved since the dialog was built. For example, after scrolling
                // to 8 and closing without OK, the next opening starts at 8.
                mCustomNumberPickerDialog.setCurrentValue(mNewVal);
                mCustomNumberPickerDialog.build()
                        .show(getActivity().getFragmentManager(), "mCustomNumberPickerDialog");
                // Running the pending transaction now makes isAdded true at once, which the check
                // above relies on.
                getActivity().getFragmentManager().executePendingTransactions();
            }
        });
    }
}
