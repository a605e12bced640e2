/*
 * Answers a scale question with a seek bar and a label that follows the thumb. instantiate sets
 * the bar's maximum from the attribute and attaches a listener. It then sets the progress from the
 * stored response, or a default if there is none, and on API 16 and later moves the label to the
 * thumb. Only user drags store a response and clear the error; the update listener is notified
 * when a touch ends.
 */
package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionA5;
import com.pelletix.questionnaire.model.Response;

@SuppressLint("ViewConstructor")
public class QuestionRowA5 extends AbstractQuestionRow {
    private TextView mTextView;
    private SeekBar mSeekBar;

    public QuestionRowA5(Activity activity) {
        super(activity);
    }

    @Override
    protected View generateQuestionView(ViewGroup viewParent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_question_row_a5,
                viewParent, false);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mTextView = (TextView) view.findViewById(R.id.tv_seekbar_progress_display);

        return view;
    }

    @Override
    public void instantiate(final Question question) {
        super.instantiate(question);
        QuestionA5 question5 = null;

        if (question != null) {
            question5 = (QuestionA5) question.getQuestionAttribute();
        }

        if (question5 == null) {
            return;
        }

        // Progress starts at 0, so the range runs from 0 to the attribute's max, e.g. max 10 gives
        // 11 positions.
        mSeekBar.setMax(question5.getMax());
        // The listener is attached before progress is set below. Changes made there from code
        // store no response, so an unanswered question stays unanswered at the default 2.
        setSeekbar(question);

        if (isAnswered(question)) {
            // Parsed as an int, e.g. "4" sets progress 4; the seek bar clamps values outside 0 to
            // max.
            mSeekBar.setProgress(Integer.parseInt(question.getResponse().getResponseAsString()));
            mTextView.setText(question.getResponse().getResponseAsString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // getThumb exists only from API 16, so on older versions the label stays where the
                // layout placed it.
                mTextView.setX(mSeekBar.getThumb().getBounds().left);
            }
        } else {
            mSeekBar.setProgress(2);
            // The blank label marks the question as unanswered even though the thumb sits at 2.
            mTextView.setText("");
        }
    }

    private void setSeekbar(final Question question) {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Notifies once per drag, on release, rather than on every progress step.
                getAnswerUpdateListener().notifyUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code in instantiate is skipped here, so binding never writes a
                // response.
                if (!fromUser) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTextView.setX(mSeekBar.getThumb().getBounds().centerX());
                }

                mTextView.setText(String.valueOf(progress));
                if (question != null) {
                    // Every progress change from the user overwrites the response.
                    question.setResponse(new Response<>(progress));
                }
                dismissError();
            }
        });
    }
}
