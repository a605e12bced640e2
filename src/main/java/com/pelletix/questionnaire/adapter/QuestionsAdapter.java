package com.pelletix.questionnaire.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionType;
import com.pelletix.questionnaire.widgets.AbstractQuestionRow;
import com.pelletix.questionnaire.widgets.IQuestionable;
import com.pelletix.questionnaire.widgets.QuestionRowA1;
import com.pelletix.questionnaire.widgets.QuestionRowA2;
import com.pelletix.questionnaire.widgets.QuestionRowA3;
import com.pelletix.questionnaire.widgets.QuestionRowA4;
import com.pelletix.questionnaire.widgets.QuestionRowA5;
import com.pelletix.questionnaire.widgets.QuestionRowA6;
import com.pelletix.questionnaire.widgets.QuestionRowA7;
import com.pelletix.questionnaire.widgets.QuestionRowA8;

import java.util.ArrayList;

/**
 * Adapter that creates a question row view for each Question, based on its question type.
 */
public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionHolder> implements AbstractQuestionRow.AnswerUpdateListener {
    /**
     * the activity used to create the question rows
     */
    private final Activity mActivity;

    /**
     * Listener notified whenever an answer has been updated
     */
    private OnBroadcastRequestedListener mBroadcastRequestedListener;

    /**
     * List of questions that will be displayed in the RecyclerView
     */
    private final ArrayList<Question> mQuestionItems;

    /**
     * States whether number of questions will be shown or not.
     * <p/>
     * see {@link com.pelletix.questionnaire.widgets.IQuestionable#instantiate(Question, int)}
     */
    private boolean showNumbers;

    /**
     * Constructor
     *
     * @param questionItems the list of questions
     * @param activity      the activity that will be parent of the recyclerView
     */
    public QuestionsAdapter(ArrayList<Question> questionItems, Activity activity) {
        // The list is kept by reference, not copied, so answers set on its Question objects are
        // what generateResponse later returns.
        mQuestionItems = questionItems;
        mActivity = activity;
    }

    /**
     * Allows to generate the response array list
     *
     * @return a list of questions
     */
    public ArrayList<Question> generateResponse() {
        // Returns the adapter's own list instance, so callers see, and can change, the data the
        // adapter binds.
        return mQuestionItems;
    }

    /**
     * Retorna o índice da primeira questão obrigatória não respondida
     * <p/>
     * se todas estiverem respondidas, será retornado o -1
     *
     * @return primeira questão não respondida
     */
    public int getFirstUnansweredQuestion() {
        ArrayList<Question> questions = mQuestionItems;
        int firstEmptyResponseIndex = -1;

        // The scan runs over the whole list, but only the first match is kept. For example,
        // unanswered mandatory questions at 2 and 5 give 2, and an empty list gives -1.
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);

            if (question.getResponse() == null && question.isMandatory()) {
                if (firstEmptyResponseIndex == -1) {
                    firstEmptyResponseIndex = i;
                }
            }
        }

        return firstEmptyResponseIndex;
    }

    @Override
    public int getItemCount() {
        return mQuestionItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The question type doubles as the view type, so onCreateViewHolder receives it as
        // viewType.
        return mQuestionItems.get(position).getQuestionType();
    }

    @Override
    public void notifyUpdate() {
        // The listener is optional; with none attached, answer updates are simply not forwarded.
        if (mBroadcastRequestedListener != null) {
            mBroadcastRequestedListener.onBroadcastRequested();
        }
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        // Shown numbers are 1-based, so position 0 displays as question 1. showNumbers is read at
        // bind time, so a change only affects rows that are bound afterwards.
        if (showNumbers)
            holder.mQuestionable.instantiate(mQuestionItems.get(position), position + 1);
        else
            holder.mQuestionable.instantiate(mQuestionItems.get(position));
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        QuestionHolder questionHolder;

        // Any type outside A2 to A8 falls back to the A1 row. Every row class must be both an
        // AbstractQuestionRow and an IQuestionable, or the casts below throw ClassCastException.
        switch (viewType) {
            case QuestionType.TYPE_A8:
                view = new QuestionRowA8(mActivity);
                break;

            case QuestionType.TYPE_A7:
                view = new QuestionRowA7(mActivity);
                break;

            case QuestionType.TYPE_A6:
                view = new QuestionRowA6(mActivity);
                break;

            case QuestionType.TYPE_A5:
                view = new QuestionRowA5(mActivity);
                break;

            case QuestionType.TYPE_A4:
                view = new QuestionRowA4(mActivity);
                break;

            case QuestionType.TYPE_A3:
                view = new QuestionRowA3(mActivity);
                break;

            case QuestionType.TYPE_A2:
                view = new QuestionRowA2(mActivity);
                break;

            case QuestionType.TYPE_A1:
            default:
                view = new QuestionRowA1(mActivity);
                break;
        }

        // The adapter registers itself on each new row, so that row's answer changes reach
        // notifyUpdate and then the broadcast listener.
        questionHolder = new QuestionHolder(view);
        ((AbstractQuestionRow) view).setAnswerUpdateListener(this);

        return questionHolder;
    }

    /**
     * Allows to attach a listener that is notified when a question item is answered.
     *
     * @param broadcastRequestedListener the listener to notify
     */
    public void setBroadcastRequestedListener(OnBroadcastRequestedListener broadcastRequestedListener) {
        mBroadcastRequestedListener = broadcastRequestedListener;
    }

    /**
     * Define that un-answered mandatory questions will have an error string displayed.
     */
    public void setErrorOnMandatoryQuestions() {
        ArrayList<Question> questions = mQuestionItems;

        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);

            // Answered questions get their flag cleared without a refresh; only unanswered
            // mandatory rows are redrawn here.
            if (question.getResponse() != null) {
                question.setIsMandatoryExpressed(false);
            } else if (question.isMandatory()) {
                question.setIsMandatoryExpressed(true);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Allows to set if number of questions will be shown.
     *
     * @param showNumbers whether the question numbers are shown
     */
    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    /**
     * A reference to the Question View
     */
    public class QuestionHolder extends RecyclerView.ViewHolder {
        final IQuestionable mQuestionable;

        public QuestionHolder(View itemView) {
            super(itemView);
            // Any view handed to the holder must implement IQuestionable.
            mQuestionable = (IQuestionable) itemView;
        }
    }

    /**
     * Interface that defines a method that notifies when a broadcast is requested.
     */
    public interface OnBroadcastRequestedListener {
        void onBroadcastRequested();
    }
}
