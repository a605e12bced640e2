package com.pelletix.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelletix.questionnaire.R;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionA4;
import com.pelletix.questionnaire.model.Response;
import com.pelletix.questionnaire.utils.QuestionnaireButton;

import java.util.ArrayList;

/**
 * Layout class to display the questions of type A7
 * it basically handles displaying the proper layout and set user input
 * on the questions
 *
 */
@SuppressLint("ViewConstructor")
public class QuestionRowA7 extends AbstractQuestionRow implements View.OnClickListener {
  private ArrayList<Button> mBtnList;
  private LinearLayout mLinearLayout;

  private String answer;

  public QuestionRowA7(Activity context) {
    super(context);
  }

  @Override
  public void onClick(View v) {
    dismissError();
    answer = (String) v.getTag();

    if (getQuestion() != null) {
      if (getQuestion().getResponse() != null) {
        //set the previously selected option to the default color
        Button selected = (Button) findViewWithTag(getQuestion().getResponse().getResponseAsString());
        if (selected.getTag().equals(v.getTag())) {
          //Same option clicked => do nothing.
          return;
        } else {
          selected.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        }
      }
      markAnswer((Button) v);
    }
  }

  /**
   * Generate the answer option buttons for this question
   * the buttons are arranged in a LinearLayout vertically
   *
   * @param answerOptions - list of answer option string
   */
  private void generateButtons(ArrayList<String> answerOptions) {
    for (String optionString : answerOptions) {
      QuestionnaireButton questionnaireButton = new QuestionnaireButton(getContext());
      questionnaireButton.setTag(optionString);
      questionnaireButton.setOnClickListener(this);
      questionnaireButton.setText(optionString);
      questionnaireButton.setTypeFaceAndRemoveCaps(1);

      questionnaireButton.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // for API v16+
        questionnaireButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_frame));
      }
      questionnaireButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      params.bottomMargin = 20;
      questionnaireButton.setPadding(5,5,5,5);

      mBtnList.add(questionnaireButton);

      mLinearLayout.addView(questionnaireButton, params);
    }
  }

  /**
   * Mark the answer as selected and set the response.
   * And change the color of the answer button
   *
   * @param v - the current touched control
   */
  private void markAnswer(Button v) {
    if (getQuestion() != null) {
      getQuestion().setResponse(new Response<>(answer));
      getAnswerUpdateListener().notifyUpdate();
      v.setTextColor(ContextCompat.getColor(getContext(), R.color.purple));
    }
  }

  @Override
  protected View generateQuestionView(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View questionRow = inflater.inflate(R.layout.layout_question_row_a7, parent, false);

    mLinearLayout = (LinearLayout) questionRow.findViewById(R.id.linear_btn_holder);

    return questionRow;
  }

  /**
   * Method to pass the incoming question and parameters to instantiate the UI
   *
   * @param question - the question object
   */
  @Override
  public void instantiate(Question question) {
    super.instantiate(question);

    if (question != null) {
      //Grab the question data
      mLinearLayout.removeAllViews();

      QuestionA4 questionAttributes = (QuestionA4) question.getQuestionAttribute();
      ArrayList<String> answerOptions = questionAttributes.getOptions();

      // Generate buttons for response
      mBtnList = new ArrayList<>(answerOptions.size());
      generateButtons(answerOptions);

      if (isAnswered(question) && question.getResponse() != null) {
        Button selected = (Button) findViewWithTag(getQuestion().getResponse().getResponseAsString());
        selected.setTextColor(ContextCompat.getColor(getContext(), R.color.purple));
      }
    }
  }
}
