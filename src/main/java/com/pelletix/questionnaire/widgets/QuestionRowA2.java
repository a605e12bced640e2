/*
 * Answers a question with free text typed into an edit field. A text watcher, created once per
 * row, stores a text response on each edit and then notifies the update listener. When the field
 * becomes empty it clears the response instead, and shows the error if the question is mandatory.
 * instantiate fills the field from the stored response and re-registers the watcher.
 */
package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.Response;

@SuppressLint("ViewConstructor")
public class QuestionRowA2 extends AbstractQuestionRow {

    private EditText mEditText;
    /**
     * Created once, so removing and re-adding it in instantiate keeps exactly one copy registered
     * on the field.
     */
    private final TextWatcher mTextWatcher = getTextWatcher();

    public QuestionRowA2(Activity activity) {
        super(activity);
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (getQuestion() != null) {
                    // Any non-empty text, even a single space, counts as an answer.
                    if (editable.length() > 0) {
                        getQuestion().setResponse
                                (new Response<String>(mEditText.getText().toString()));
                        dismissError();
                    } else {
                        // A null response makes isAnswered false again, so an emptied field reads
                        // as unanswered.
                        getQuestion().setResponse(null);
                        if (getQuestion().isMandatoryExpressed()) {
                            showError();
                        }
                    }
                }
                getAnswerUpdateListener().notifyUpdate();
            }
        };
    }

    @Override
    protected View generateQuestionView(ViewGroup viewParent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_question_row_a2,
                viewParent, false);
        mEditText = (EditText) view.findViewById(R.id.et_question_row_a2_answer);
        return view;
    }

    @Override
    public void instantiate(Question question) {
        super.instantiate(question);

        if (isAnswered(question)) {
            mEditText.setText(question.getResponse().getResponseAsString());
        } else {
            // On the first bind the watcher is not yet attached when the text is set. On later
            // binds it is, so setting the text here runs the watcher for the newly bound question,
            // which writes that same text back as its response and notifies.
            mEditText.setText("");
        }

        // Removing first keeps the watcher from being registered twice when the row is bound
        // again.
        mEditText.removeTextChangedListener(mTextWatcher);
        mEditText.addTextChangedListener(mTextWatcher);
    }
}
