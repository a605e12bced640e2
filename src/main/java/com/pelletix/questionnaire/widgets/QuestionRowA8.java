package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionA4;
import com.pelletix.questionnaire.model.Response;
import com.pelletix.questionnaire.utils.CustomTypeFaceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Row view showing a slider over the answer options, with a label that follows the thumb
 * and displays the currently selected option.
 *
 */
@SuppressLint("ViewConstructor")
public class QuestionRowA8 extends AbstractQuestionRow implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;

    private TextView mTextView;

    private ArrayList<String> mOptions;

    private int mProgressForTv;

    private int mProgressForBroadcast;

    public QuestionRowA8(Activity context) {
        super(context);
    }

    @Override
    protected View generateQuestionView(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View questionRow = inflater.inflate(R.layout.layout_question_row_a5, parent, false);

        mSeekBar = (SeekBar) questionRow.findViewById(R.id.seekbar);
        mTextView = (TextView) questionRow.findViewById(R.id.tv_seekbar_progress_display);

        mTextView.setTypeface(CustomTypeFaceFactory.getInstance().getRobotoMediumTypeface(getContext()));

        //register the callback after instantiating the ui elements
        mSeekBar.setOnSeekBarChangeListener(this);

        return questionRow;
    }

    @Override
    public void instantiate(Question question) {
        super.instantiate(question);

        if (question != null) {

            setOptionStrings();

            if (mOptions != null) {

                int initialProgressValue = 2; // default middle value in the list

                if (isAnswered(question)) {

                    //get the saved value from the responses
                    for (initialProgressValue = 0; initialProgressValue < mOptions.size(); initialProgressValue++) {

                        String option = mOptions.get(initialProgressValue);
                        if (option.equals(question.getResponse().getResponseAsString())) {
                            break;
                        }
                    }

                    if (initialProgressValue >= mOptions.size()) {
                        initialProgressValue = 0;
                    }
                } else {

                    //this is not yet answered
                    if (initialProgressValue < mOptions.size()) {

                        // We need to mark the intial value as the response
                        question.setResponse(new Response<>(mOptions.get(initialProgressValue)));
                    } else {
                        initialProgressValue = 0;
                    }
                }

                mProgressForTv = initialProgressValue;
                mProgressForBroadcast = initialProgressValue;

                changeProgress(initialProgressValue);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (getQuestion() != null) {

            if (mOptions != null) {

                //an edge case is when we're at the right edge
                progress = calculateActualProgress(progress, mOptions);

                if (mProgressForTv != progress) {

                    mTextView.setText(mOptions.get(progress));
                    mProgressForTv = progress;
                }

                moveTextView();

                Response<String> tempResponse;

                tempResponse = new Response<>(mOptions.get(progress));
                getQuestion().setResponse(tempResponse);
                dismissError();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (getQuestion() != null) {

            int actualProgress = calculateActualProgress(seekBar.getProgress(), mOptions);
            if (actualProgress != mProgressForBroadcast) {
                getAnswerUpdateListener().notifyUpdate();
                mProgressForBroadcast = actualProgress;
            }

            //update the seek bar progress to change according to the actual progress
            int answerPixelProgress = getOptionWindowSizes() * actualProgress;

            seekBar.setProgress(answerPixelProgress);
        }
    }

    private int calculateActualProgress(int currentOngoingProgress, List<String> optionStrings) {

        int actualProgress = Math.round((float) currentOngoingProgress / (100 /
                (optionStrings.size() - 1)));

        //edge case handling
        if (actualProgress > optionStrings.size() - 1) {
            actualProgress = optionStrings.size() - 1;
        }

        return actualProgress;
    }

    private void changeProgress(int selectedOptionIndex) {

        if (mOptions != null) {

            int newProgress = getOptionWindowSizes() * selectedOptionIndex;

            mSeekBar.setProgress(newProgress);
            mTextView.setText(mOptions.get(selectedOptionIndex));
            moveTextView();
        }
    }

    private int getOptionWindowSizes() {

        int optionWindowSizes = 1;

        if (mOptions != null) {
            //this will show how much of the progress range we can afford for an option choice
            optionWindowSizes = 100 / (mOptions.size() - 1);
        }

        return optionWindowSizes;
    }

    private void moveTextView() {

        //we post it in a handler because we need the UI to actually layout it first to get the width properly
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //if api version < 16, don't do this. This function is for api 16 and higher
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

                Rect bounds = mSeekBar.getThumb().getBounds();
                int x = bounds.centerX();

                // change the position of the text view so it moves along with the thumb from the seekbar
                // Check if thumb position is greater than the right edge - half of the textview width.
                // If that's the case, we just need to get the position of the right edge - full width of the textview width
                if (x >= (mSeekBar.getRight() - mTextView.getWidth() / 2)) {
                    x = mSeekBar.getRight() - mTextView.getWidth();
                } else if(x <= (mSeekBar.getLeft() + mTextView.getWidth() / 2)) {
                    x = mSeekBar.getLeft();
                } else {
                    x = x - mTextView.getWidth() / 2;
                }

                mTextView.setX(x);
            }
        }, 10);

    }

    private void setOptionStrings(){

        if (getQuestion() != null && getQuestion().getQuestionAttribute() != null) {
        QuestionA4 questionAttributes = (QuestionA4) getQuestion().getQuestionAttribute();
        mOptions = questionAttributes.getOptions();
        }
    }
}
