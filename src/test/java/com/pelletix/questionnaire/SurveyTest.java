/*
 * Each test builds a survey with launch, which runs SurveyBuilder against the plain Application,
 * takes the intent it started and drives SurveyActivity through its lifecycle with Robolectric.
 * Every controller launch makes goes into shown, so tearDown closes it. row finds a question's
 * view in the RecyclerView by position, pickOption clicks an option button, and
 * completedBroadcasts keeps only the finished-survey broadcasts. row and pickOption need a
 * launched screen whose rows have been laid out. A test that destroys a controller itself removes
 * it from shown first, so tearDown does not destroy it a second time.
 */
package com.pelletix.questionnaire;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.QuestionType;
import com.pelletix.questionnaire.model.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The questionnaire module on its own (plain Application): SurveyBuilder launches SurveyActivity,
 * the rows take the answers, and submit broadcasts them under the caller's action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyTest {

    /**
     * Every survey here is built with this action; completedBroadcasts matches on it, so other
     * broadcasts the app sends are ignored.
     */
    private static final String ACTION = "test.SURVEY_DONE";

    private Application app;
    /**
     * Filled in launch order; tearDown closes what is still listed here.
     */
    private final List<ActivityController<SurveyActivity>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Closes the screens, which also clears the running survey id kept in QuestionnaireUtils. */
    @After
    public void tearDown() {
        for (ActivityController<SurveyActivity> controller : shown) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The attribute JSON holds the text under "question"; the "options" array is added only when
     * options are given, so a free-text question has no such key at all.
     */
    private static Question question(String id, int type, String text, String... options) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("question", text);
        if (options.length > 0) {
            JsonArray list = new JsonArray();
            for (String option : options) {
                list.add(option);
            }
            attribute.add("options", list);
        }
        Question question = new Question();
        question.setId(id);
        question.setQuestionType(type);
        // Every question is mandatory, which is what keeps submit disabled until each one has an
        // answer.
        question.setMandatory(true);
        question.setAttribute(attribute);
        return question;
    }

    /** Builds a two-question survey (free text, then options), launches it and shows the screen it started. */
    private ActivityController<SurveyActivity> launch(boolean submitAlwaysClickable) {
        return launch("SURVEY-1", submitAlwaysClickable);
    }

    private ActivityController<SurveyActivity> launch(String id, boolean submitAlwaysClickable) {
        // The default second question is a TYPE_A7 with three options, which the tests pick by
        // their text.
        return launch(id, submitAlwaysClickable, question("q2", QuestionType.TYPE_A7, "How do you feel?", "Good", "Okay", "Bad"));
    }

    private ActivityController<SurveyActivity> launch(String id, boolean submitAlwaysClickable, Question second) {
        ArrayList<Question> questions = new ArrayList<>();
        // The free-text q1 is always added first, so it is row 0 and the second question is row 1.
        questions.add(question("q1", QuestionType.TYPE_A2, "What helps you most?"));
        questions.add(second);

        new SurveyBuilder()
                .setSurveyID(id)
                .setQuestions(questions)
                .setBroadcastAction(ACTION)
                .setSubmitAlwaysClickable(submitAlwaysClickable)
                .setToolbarVisibility(true)
                .setToolbarTitleText("Check-in")
                .build()
                .createAndLaunch(app);

        // The builder's intent is popped here and used to build the activity, so the extras the
        // builder set reach SurveyActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the builder starts the survey screen", started);
        assertEquals(SurveyActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SurveyActivity> controller =
                Robolectric.buildActivity(SurveyActivity.class, started).setup();
        // Runs posted work, such as the list's layout, so the rows exist before findViewByPosition
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        shown.add(controller);
        return controller;
    }

    private static View row(SurveyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_main_questions_list);
        // Guards against a survey that lost or gained questions; findViewByPosition returns null
        // for a row that has not been laid out.
        assertEquals(2, list.getAdapter().getItemCount());
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void pickOption(View row, String option) {
        LinearLayout options = row.findViewById(R.id.linear_btn_holder);
        // The option buttons are found by a tag equal to their option text, so "Okay" finds that
        // option's button.
        Button button = options.findViewWithTag(option);
        button.performClick();
    }

    private List<Intent> completedBroadcasts() {
        List<Intent> completed = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The false default drops broadcasts under ACTION that lack the completed flag.
            if (ACTION.equals(intent.getAction()) && intent.getBooleanExtra("KEY_SURVEY_COMPLETED", false)) {
                completed.add(intent);
            }
        }
        return completed;
    }

    @Test
    public void answeringBothQuestionsAndSubmittingBroadcastsTheAnswersAndFinishes() {
        SurveyActivity activity = launch(false).get();
        Button submit = activity.findViewById(R.id.submit);
        // Neither mandatory question has an answer yet.
        assertFalse("submit waits for the required answers", submit.isEnabled());

        ((EditText) row(activity, 0).findViewById(R.id.et_question_row_a2_answer)).setText("Walking");
        // Text alone is not enough: the option question is still open.
        assertFalse(submit.isEnabled());
        pickOption(row(activity, 1), "Okay");
        assertTrue("both answers enable submit", submit.isEnabled());

        submit.performClick();

        List<Intent> completed = completedBroadcasts();
        assertEquals(1, completed.size());
        Intent answers = completed.get(0);
        // The answers broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), answers.getPackage());
        assertEquals("SURVEY-1", answers.getStringExtra("KEY_SURVEY_ID"));
        // The questions come back with their responses, in the order launch added them: index 0 is
        // q1 and index 1 is q2.
        ArrayList<Question> list = answers.getParcelableArrayListExtra("questionList");
        assertEquals("Walking", list.get(0).getResponse().getResponseAsString());
        assertEquals("Okay", list.get(1).getResponse().getResponseAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRequiredQuestionLeftEmptyDoesNotFinish() {
        // Submit stays disabled while the free-text answer is missing.
        ActivityController<SurveyActivity> first = launch(false);
        pickOption(row(first.get(), 1), "Good");
        assertFalse(((Button) first.get().findViewById(R.id.submit)).isEnabled());
        // Closed here rather than in tearDown so the next launch starts without this screen.
        shown.remove(first);
        first.pause().stop().destroy();

        // An always-clickable submit marks the open question instead of finishing.
        SurveyActivity clickable = launch(true).get();
        // With an always-clickable submit, the click goes through although q1 is empty.
        pickOption(row(clickable, 1), "Good");
        clickable.findViewById(R.id.submit).performClick();
        // Lets posted work, such as setting the error, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(clickable.isFinishing());
        assertTrue(completedBroadcasts().isEmpty());
        assertNotNull("the open question shows its error",
                ((TextView) row(clickable, 0).findViewById(R.id.question)).getError());
        // Only the unanswered question is marked; q2 has "Good" picked.
        assertNull(((TextView) row(clickable, 1).findViewById(R.id.question)).getError());
    }

    /** A survey launched over a showing one stays the running one when the old screen closes after it: it is not launched twice. */
    @Test
    public void aSurveyLaunchedOverAnotherIsNotLaunchedAgainWhileItShows() {
        ActivityController<SurveyActivity> first = launch(false);
        // SURVEY-2 opens over the first screen, so destroying the first afterwards must leave
        // SURVEY-2 as the running survey.
        launch("SURVEY-2", false);
        shown.remove(first);
        first.pause().stop().destroy();

        ArrayList<Question> questions = new ArrayList<>();
        questions.add(question("q1", QuestionType.TYPE_A2, "What helps you most?"));
        new SurveyBuilder().setSurveyID("SURVEY-2").setQuestions(questions).build().createAndLaunch(app);
        // No activity was started for the repeated id.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A slider whose saved answer is no longer one of its options shows at its first option. */
    @Test
    public void aSliderWhoseSavedAnswerIsNoLongerAnOptionShowsItsFirstOption() {
        Question slider = question("q2", QuestionType.TYPE_A8, "How strong are the cravings?", "None", "Some", "Strong");
        // "Mild" is not among the options, so the slider falls back to its first option, "None".
        slider.setResponse(new Response<>("Mild"));
        SurveyActivity activity = launch("SURVEY-3", false, slider).get();

        assertEquals("None", ((TextView) row(activity, 1).findViewById(R.id.tv_seekbar_progress_display)).getText().toString());
    }

    /** A number picker open when the screen is made again (a rotation) closes instead of crashing the survey. */
    @Test
    public void aNumberPickerOpenWhenTheScreenIsMadeAgainCloses() {
        ActivityController<SurveyActivity> controller = launch("SURVEY-4", false, question("q2", QuestionType.TYPE_A3, "How many a day?"));
        row(controller.get(), 1).findViewById(R.id.tv_question_row_a3_picker).performClick();
        // The picker is a dialog fragment found by this tag.
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("mCustomNumberPickerDialog"));

        // recreate destroys and makes the screen again; after idling, the fragment manager no
        // longer holds the picker.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("mCustomNumberPickerDialog"));
    }
}
