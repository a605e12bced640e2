/*
 * Provides the shared card for a question row. The constructor inflates a common layout holding
 * the question text, a number label and an answer slot, then asks the subclass for its answer view
 * through generateQuestionView and places it in the slot. Binding through instantiate stores the
 * question and sets its text. It then shows an error on the question text if a mandatory question
 * has no response, and clears it otherwise. Subclasses read the stored question, the activity and
 * the update listener through the package-level getters.
 */
package com.pelletix.questionnaire.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;

import java.lang.ref.WeakReference;

public abstract class AbstractQuestionRow extends CardView implements IQuestionable {

    /**
     * Holds the activity weakly, so the row does not keep it alive; getActivity returns null once
     * it has been collected.
     */
    private final WeakReference<Activity> mWeakReference;
    private Question mQuestion;
    private TextView mQuestionText;
    private TextView mQuestionNumber;

    private AnswerUpdateListener mAnswerUpdateListener;

    AbstractQuestionRow(Activity activity) {
        super(activity);
        mWeakReference = new WeakReference<>(activity);
        // generateQuestionView runs here, inside the superclass constructor and before subclass
        // field initializers. A subclass field assigned there must have no initializer of its own,
        // or the initializer would overwrite it afterwards.
        init(activity);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.parent, this);
        mQuestionText = (TextView) view.findViewById(R.id.question);
        mQuestionNumber = (TextView) view.findViewById(R.id.tv_question_number);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.answer);
        // The subclass inflates with the frame as parent but does not attach, so the answer view
        // is added to the slot once, here.
        frameLayout.addView(generateQuestionView(frameLayout));
    }

    private void setQuestion(Question question) {
        mQuestion = question;
    }

    protected abstract View generateQuestionView(ViewGroup viewParent);

    Activity getActivity() {
        return mWeakReference.get();
    }

    AnswerUpdateListener getAnswerUpdateListener() {
        return mAnswerUpdateListener;
    }

    Question getQuestion() {
        return mQuestion;
    }

    @Override
    public void dismissError() {
        mQuestionText.setError(null);
    }

    @Override
    public void instantiate(Question question) {
        if (question != null) {
            setQuestion(question);
            mQuestionText.setText(question.getQuestionAttribute().getQuestion());
            // An error shows only for a mandatory question with no response; otherwise any error
            // left from an earlier bind is cleared.
            if (question.isMandatoryExpressed() && !isAnswered(question)) {
                showError();
            } else {
                dismissError();
            }
        }
    }

    @Override
    public void instantiate(Question question, int questionNumber) {
        // Only this overload makes the number label visible; the one-argument form never changes
        // its visibility.
        instantiate(question);
        mQuestionNumber.setVisibility(View.VISIBLE);
        mQuestionNumber.setText(String.valueOf(questionNumber));
    }

    @Override
    public boolean isAnswered(Question question) {
        // Any non-null response counts as an answer, whatever its value.
        return question != null && question
                .getResponse() != null;
    }

    public void setAnswerUpdateListener(AnswerUpdateListener answerUpdateListener) {
        this.mAnswerUpdateListener = answerUpdateListener;
    }

    @Override
    public void showError() {
        mQuestionText.setError("Please answer this question");
    }

    public interface AnswerUpdateListener {
        void notifyUpdate();
    }
}
