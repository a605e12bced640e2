package com.pelletix.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.utils.QuestionnaireUtils;

import java.util.ArrayList;

/**
 * Builder class for configuring and launching a {@link SurveyActivity}.
 * Optional settings are false or unset unless changed.
 * <p>
 * Required settings are:
 * <ul>
 * <li> - questions array</li>
 * <li> - ID</li>
 * </ul>
 * <p>
 * Simple Survey launch:
 *
 * <pre>
 *  new SurveyBuilder()
 *      .setSurveyID("SURVEY-123")
 *      .setQuestions(questions)
 *      .build()
 *      .createAndLaunch(context);
 * </pre>
 */
public class SurveyBuilder {

    private final SurveyParams mParams;
    private boolean built;

    public SurveyBuilder() {
        mParams = new SurveyParams();
        built = false;
    }

    /**
     * Validates the parameters and marks this builder as ready to launch.
     *
     * @return This builder.
     */
    public SurveyBuilder build() {

        // Validation happens here and not in the setters. It throws NullPointerException for
        // missing questions or a blank id.
        mParams.validate();
        // built stays true, so setters called after build() change the params without being
        // validated again.
        built = true;
        return this;
    }

    /**
     * Launches the {@link SurveyActivity} unless a survey with the same id is already
     * running and force launch is disabled.
     *
     * @param context - This is the context to launch the Intent in.
     * @throws IllegalStateException if {@link #build()} has not been called.
     */
    public void createAndLaunch(Context context) {

        // The duplicate check runs before the built check, so a launch skipped for an already
        // running id returns quietly even without build(). It also needs a survey id already set,
        // since getSurveyId() is dereferenced here.
        boolean okToLaunch = (mParams.isForceLaunch() || !mParams.getSurveyId().equals(QuestionnaireUtils.getCurrentSurveyId()));

        if (okToLaunch) {
            if (!built) {
                throw new IllegalStateException("Unable to launch survey." +
                        "Must call build method before calling createAndLaunch()");
            } else {
                Intent intent = new Intent(context, SurveyActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("params", mParams);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns the action string used to access the list of answers sent by the survey.
     *
     * @return {@link String} action string.
     */
    public String getBroadcastAction() {
        return mParams.getBroadcastAction();
    }

    /**
     * Sets whether the back button should be disabled for the activity.
     */
    public SurveyBuilder setBackBtnDisabled(boolean shouldDisable) {

        mParams.backBtnDisabled = shouldDisable;
        return this;
    }

    /**
     * Sets the action string used to broadcast the list of answers produced by the survey.
     *
     * @param action Set the needed action.
     */
    public SurveyBuilder setBroadcastAction(String action) {

        mParams.broadcastAction = action;
        return this;
    }

    /**
     * Sets whether the survey should continually broadcast the list of responses every time an answer changes.
     * To be used in conjunction with {@link SurveyBuilder#setBroadcastAction(String)}.
     *
     * @param b Determines whether the survey broadcasts continually.
     */
    public SurveyBuilder setContinualBroadcast(boolean b) {

        mParams.continualBroadcast = b;
        return this;
    }

    /**
     * Forces the survey to launch even if a survey with the same id is already running.
     * <p>
     * Surveys rely on the returned result of <code>QuestionnaireUtils#getCurrentSurveyId()</code> to determine
     * if the survey is already running.
     * </p>
     *
     * @param bool Determines if forced launch is enabled.
     */
    public SurveyBuilder setForceLaunchEnabled(Boolean bool) {

        mParams.forceLaunch = bool;
        return this;
    }

    /**
     * Sets the visibility of the questions' numbers.
     *
     * @param bool Pass in true or false to show or hide the numbers.
     */
    public SurveyBuilder setNumberingVisibility(boolean bool) {

        mParams.numberingVisible = bool;
        return this;
    }

    /**
     * Sets the reference to the questions to be included in the survey.
     *
     * @param questionList An array of {@link Question} s to include in the Survey.
     */
    public SurveyBuilder setQuestions(ArrayList<Question> questionList) {

        // The list is kept by reference, so changes made to it before createAndLaunch parcels the
        // params still show up in the survey.
        mParams.questions = questionList;
        return this;
    }

    /**
     * Prevents the survey from disabling the submit button based on unanswered questions.
     *
     * @param bool Determines whether the submit button will always be enabled.
     */
    public SurveyBuilder setSubmitAlwaysClickable(boolean bool) {

        mParams.submitAlwaysClickable = bool;
        return this;
    }

    /**
     * Sets the button action title.
     *
     * @param navText String containing the submit button's title.
     */
    public SurveyBuilder setSubmitButtonText(String navText) {

        // Null or whitespace-only text is ignored and the previous value stays. While it is still
        // null, SurveyActivity leaves the layout's own label.
        if (navText != null && !TextUtils.isEmpty(navText.trim())) {
            mParams.submitBtnText = navText;
        }
        return this;
    }

    /**
     * Sets whether closing the survey after submission is handled elsewhere. When true,
     * the survey does not finish itself after the user submits.
     *
     * @param bool Boolean value that indicates whether the completion is handled.
     */
    public SurveyBuilder setSurveyDestructionHandled(Boolean bool) {

        mParams.surveyDestructionHandled = bool;
        return this;
    }

    /**
     * Sets a unique id for the survey being launched.
     *
     * @param surveyId Set unique id of {@link String} type.
     */
    public SurveyBuilder setSurveyID(String surveyId) {

        // Stored untrimmed. The running-survey check compares it exactly, so ids that differ only
        // in surrounding spaces count as different surveys.
        mParams.surveyId = surveyId;
        return this;
    }

    /**
     * Sets the subtitle on the toolbar.
     *
     * @param subtitleText Set the toolbar's subtitle.
     */
    public SurveyBuilder setToolbarSubTitleText(String subtitleText) {

        if (!TextUtils.isEmpty(subtitleText)) {
            // Empty input is stored as an empty string rather than null. The title setter does the
            // same.
            mParams.toolbarSubTitle = subtitleText;
        } else {
            mParams.toolbarSubTitle = "";
        }
        return this;
    }

    /**
     * Sets the title on the toolbar.
     *
     * @param titleText Set the title text in the toolbar.
     */
    public SurveyBuilder setToolbarTitleText(String titleText) {

        if (!TextUtils.isEmpty(titleText)) {
            mParams.toolbarTitle = titleText;
        } else {
            mParams.toolbarTitle = "";
        }
        return this;
    }

    /**
     * Sets the visibility of the toolbar in the survey builder.
     * To change the title and sub-title see {@link SurveyBuilder#setToolbarTitleText} and {@link SurveyBuilder#setToolbarSubTitleText}
     *
     * @param bool Pass in true or false to show or hide it.
     */
    public SurveyBuilder setToolbarVisibility(boolean bool) {

        mParams.showToolbar = bool;
        return this;
    }

    /**
     * Parcelable Params object passed to the Survey activity.
     * Holds all the intent parameters
     */
    static class SurveyParams implements IParams {

        /**
         * Android looks up a static field with exactly this name when it rebuilds the params from
         * a Parcel. The two helper methods only delegate to it.
         */
        public static final Parcelable.Creator<SurveyParams> CREATOR = new Parcelable.Creator<SurveyParams>() {
            public SurveyParams readFromParcel(Parcel source) {
                return new SurveyParams(source);
            }

            public SurveyParams[] newParamsArray(int size) {
                return new SurveyParams[size];
            }

            @Override
            public SurveyParams createFromParcel(Parcel parcel) {
                return readFromParcel(parcel);
            }

            @Override
            public SurveyParams[] newArray(int size) {
                return newParamsArray(size);
            }
        };

        /**
         * Unset strings stay null and unset booleans stay false, which matches the defaults
         * described in the class doc.
         */
        private String surveyId;
        private boolean showToolbar;
        private String toolbarTitle;
        private String toolbarSubTitle;
        private String submitBtnText;
        private ArrayList<Question> questions;
        private boolean backBtnDisabled;
        private boolean numberingVisible;
        private String broadcastAction;
        private boolean continualBroadcast;
        private boolean submitAlwaysClickable;
        private boolean forceLaunch;
        private boolean surveyDestructionHandled;

        public SurveyParams() {
        }

        /**
         * The read order must match writeToParcel exactly, including continualBroadcast before
         * broadcastAction. Reordering either side shifts every later field.
         */
        private SurveyParams(Parcel in) {
            surveyId = in.readString();
            // Each boolean travels as one byte: 1 for true, 0 for false.
            showToolbar = in.readByte() != 0;
            toolbarTitle = in.readString();
            toolbarSubTitle = in.readString();
            submitBtnText = in.readString();
            // Rebuilds the typed list with Question.CREATOR, so Question must be Parcelable
            // itself.
            questions = in.createTypedArrayList(Question.CREATOR);
            backBtnDisabled = in.readByte() != 0;
            numberingVisible = in.readByte() != 0;
            continualBroadcast = in.readByte() != 0;
            broadcastAction = in.readString();
            submitAlwaysClickable = in.readByte() != 0;
            forceLaunch = in.readByte() != 0;
            surveyDestructionHandled = in.readByte() != 0;
        }

        /**
         * Checks if both surveyID and set of Questions are valid.
         */
        public void validate() {

            // An empty list is rejected as well as a null one.
            if (questions == null ||
                    questions.size() < 1) {
                throw new NullPointerException("Please set Questions.");
            }

            // An id made only of spaces trims to nothing and is rejected like a missing one.
            String trimmedId = (surveyId != null) ? surveyId.trim() : null;
            if (TextUtils.isEmpty(trimmedId)) {
                throw new NullPointerException("Please set a survey id");
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getBroadcastAction() {
            return broadcastAction;
        }

        @Override
        public ArrayList<Question> getQuestions() {
            return questions;
        }

        @Override
        public String getSubmitBtnText() {
            return submitBtnText;
        }

        @Override
        public String getSurveyId() {
            return surveyId;
        }

        @Override
        public String getToolbarSubTitle() {
            return toolbarSubTitle;
        }

        @Override
        public String getToolbarTitle() {
            return toolbarTitle;
        }

        @Override
        public boolean isBackBtnDisabled() {
            return backBtnDisabled;
        }

        @Override
        public boolean isContinualBroadcast() {
            return continualBroadcast;
        }

        @Override
        public boolean isForceLaunch() {
            return forceLaunch;
        }

        @Override
        public boolean isNumberingVisible() {
            return numberingVisible;
        }

        @Override
        public boolean isShowToolbar() {
            return showToolbar;
        }

        @Override
        public boolean isSubmitAlwaysClickable() {
            return submitAlwaysClickable;
        }

        @Override
        public boolean isSurveyDestructionHandled() {
            return surveyDestructionHandled;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeString(surveyId);
            dest.writeByte((byte) (showToolbar ? 1 : 0));
            dest.writeString(toolbarTitle);
            dest.writeString(toolbarSubTitle);
            dest.writeString(submitBtnText);
            dest.writeTypedList(questions);
            dest.writeByte((byte) (backBtnDisabled ? 1 : 0));
            dest.writeByte((byte) (numberingVisible ? 1 : 0));
            dest.writeByte((byte) (continualBroadcast ? 1 : 0));
            dest.writeString(broadcastAction);
            dest.writeByte((byte) (submitAlwaysClickable ? 1 : 0));
            dest.writeByte((byte) (forceLaunch ? 1 : 0));
            dest.writeByte((byte) (surveyDestructionHandled ? 1 : 0));
        }
    }
}
