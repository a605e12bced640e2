/*
 * Drives the quit-plan tiles that take an answer under Robolectric. Each test builds a fresh
 * QuitPlanHost, shows a tile by its asset name, taps its views and dialogs, and calls
 * BackgroundWork.settle so the background work started by the taps can run. It then checks the
 * local stores (SharedPreferencesStore, QuitHistoryStore, EventDatabase) and the events or profile
 * fields the host reports as sent. The helpers answer and done act on whichever AlertDialog
 * Robolectric recorded last, so each must come right after the tap that opens that dialog. The
 * host field lives for one test and is closed by the @After method.
 */
package com.pelletix.us.QuittersCircle.quitplan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.QuitPlanHost;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.quitplan.adapter.PlanActionButton;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.QuestionItem;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DailyJournalFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.QuitHistoryFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quit-plan tiles that take an answer — the doctor-visit Yes/No, the quit-day
 * "Let's do it", the reasons to quit, the quit-history questions, the evening journal — each
 * stored and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitPlanAnswerTilesTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000), used to date milestones and
     * goals one day back.
     */
    private static final long DAY = 86400000L;
    /**
     * Assigned at the start of each test; it stays null if newQuitter throws, which the teardown
     * allows for.
     */
    private QuitPlanHost host;

    @After
    public void close() {
        // Without this check, a test that failed before assigning host would also throw
        // NullPointerException in teardown.
        if (host != null) {
            host.close();
        }
    }

    /** "Yes, I saw my doctor" the day after the appointment brings on the tile it names, and the web service has it. */
    @Test
    public void yesToTheDoctorVisitAdvancesThePlan() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        // Dates the appointment milestone MDA_MT1 a full day back, so the visit is already past
        // when Yes is tapped.
        AppUtils.getInstance().updateMilestone(host.dashboard, System.currentTimeMillis() - DAY, "MDA_MT1", new MilestoneEvent());
        TileFragment tile = host.show("DOC1_MT2");

        tile.getView().findViewById(R.id.btnYes).performClick();
        // Lets the work started by the click run before the sent event is looked up.
        BackgroundWork.settle(1000);

        // The event is found by its type and the id of the tile that Yes brings on; that tile must
        // arrive with isActive 1.
        assertEquals(1, host.awaitEvent("setTileState", "IDNEW_CHP_CT1").getJSONObject("attributes").getInt("isActive"));
    }

    /** On quit day "Let's do it" tells the inner circle, and can be tapped once. */
    @Test
    public void letsDoItOnQuitDayIsPostedToTheInnerCircle() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        // A quit goal end date one day back puts today past the quit date, so the button is
        // expected to start enabled.
        SharedPreferencesStore.setQuitGoalEndDate(System.currentTimeMillis() - DAY);
        TileFragment tile = host.show("QD_MT3");
        // The button is taken as the first child of buttonLayout. If the layout's order changes,
        // this cast fails or picks another button.
        PlanActionButton letsDoIt = (PlanActionButton) ((ViewGroup) tile.getView().findViewById(R.id.buttonLayout)).getChildAt(0);
        assertTrue(letsDoIt.isEnabled());

        letsDoIt.performClick();
        BackgroundWork.settle(1000);

        // One recorded tap, together with the disabled button that follows, is what limits Let's
        // do it to a single use.
        assertEquals(1, SharedPreferencesStore.getLetsDoItTapped());
        assertFalse(letsDoIt.isEnabled());
        // The innerCircleShare event's attributes must carry letsDoIt set to true.
        JSONObject post = host.awaitEvent("innerCircleShare").getJSONObject("attributes");
        assertTrue(post.getBoolean("letsDoIt"));
    }

    /** The reasons ticked are stored and sent with the profile. */
    @Test
    public void theReasonsChosenAreStoredAndSent() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        TileFragment tile = host.show("RTQ_AT1");

        // The first reason row opens a multi-choice AlertDialog; items 0 and 2 are ticked and item
        // 1 is left out.
        tile.getView().findViewById(R.id.ll_reason1).performClick();
        BackgroundWork.settle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(1000);

        boolean[] stored = new SharedPreferencesStore(RuntimeEnvironment.getApplication()).getQuitReasons();
        // The stored flags follow the item order, so ticking 0 and 2 gives true, false, true.
        assertEquals("[true, false, true]", Arrays.toString(stored));
        String[] reasons = host.dashboard.getResources().getStringArray(R.array.quit_reasons);
        // The profile field joins the chosen reason strings with a comma and no space, in item
        // order: reasons[0] then reasons[2].
        assertEquals(reasons[0] + "," + reasons[2], host.awaitProfile("quitReasons"));
    }

    /**
     * The answers to the quit-history questions are stored and sent with the profile; a pack
     * price over 99.99 is refused.
     */
    @Test
    public void theQuitHistoryAnswersAreStoredAndSentAndAnImpossiblePriceRefused() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        QuitHistoryFragment tile = host.show("QH_AT1");

        // The daily cigarette count question opens a dialog holding a NumberPicker, which answer
        // finds and sets to 15. That value is stored as answer "2".
        tile.getView().findViewById(R.id.rl_quitHistoryQuestions_dailyCigaretteCountInfo).performClick();
        answer(NumberPicker.class).setValue(15);
        done();
        tile.getView().findViewById(R.id.rl_quitHistoryQuestions_packetprice).performClick();
        // 120 is above the 99.99 limit, so the confirm must raise an error alert instead of
        // saving.
        answer(EditText.class).setText("120");
        done();
        assertEquals(host.dashboard.getString(R.string.quitHistoryQuestions_error_invalid_packet_cost),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Answer "6", the pack price, must still be unset after the refusal.
        assertNull(new QuitHistoryStore(RuntimeEnvironment.getApplication()).getAnswerFor("6"));
        // Confirms the error alert. After that, the latest AlertDialog is expected to hold a price
        // field again for the valid entry.
        done();
        // The typed 8.50 is stored as 8.5, so the price is kept as a parsed number and not as the
        // typed text.
        answer(EditText.class).setText("8.50");
        done();

        QuitHistoryStore answers = new QuitHistoryStore(RuntimeEnvironment.getApplication());
        assertEquals("15", answers.getAnswerFor("2"));
        assertEquals("8.5", answers.getAnswerFor("6"));
        host.close();
        assertEquals("15", host.awaitProfile("quitHistoryAnswer2"));
        assertEquals("8.5", host.awaitProfile("quitHistoryAnswer6"));
    }

    /** A pack price typed with a decimal comma is stored. */
    @Test
    public void aPackPriceWithADecimalCommaIsStored() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        QuitHistoryFragment tile = host.show("QH_AT1");
        tile.getView().findViewById(R.id.rl_quitHistoryQuestions_packetprice).performClick();
        // A comma as the decimal separator must give the same stored 8.5 as 8.50 does.
        answer(EditText.class).setText("8,50");
        done();
        assertEquals("8.5", new QuitHistoryStore(RuntimeEnvironment.getApplication()).getAnswerFor("6"));
    }

    /** A count picked in a journal that has no day's event yet closes the picker without a crash. */
    @Test
    public void aJournalWithoutItsEventTakesACountWithoutCrashing() throws Exception {
        host = QuitPlanHost.newQuitter(new JSONObject());
        // The tile is shown directly and not from the carousel, so no day's journal event stands
        // behind it.
        DailyJournalFragment tile = host.show("journal");
        tile.getView().findViewById(R.id.txtReflectionTileSmokeTextValue).performClick();
        BackgroundWork.settle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(3);
        // button1 confirms the picker. The test checks only that the dialog closes, not what is
        // stored.
        picker.findViewById(R.id.button1).performClick();
        assertFalse(picker.isShowing());
    }

    /**
     * The 21:00 alarm makes the day's journal tile; the cigarettes counted in it and the answers
     * given are stored as the day's events and sent.
     */
    @Test
    public void theEveningJournalStoresTheDaysCountAndAnswers() throws Exception {
        // The journal starts after the first week.
        host = QuitPlanHost.newQuitter(new JSONObject(), 8);
        PendingIntent evening = null;
        // Scans the scheduled alarms for the one whose saved intent has the TRIGGER_REFLECTION
        // action; if several match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(host.dashboard.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if ("com.pelletix.us.QuittersCircle.quitplan.TRIGGER_REFLECTION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                evening = alarm.operation;
            }
        }
        // Sending the saved PendingIntent delivers its intent now, without waiting for the alarm
        // time.
        evening.send();
        BackgroundWork.settle(2000);
        // The journal tile IDNEW_JOURNAL_CT2 must be sent, which shows the alarm made the day's
        // tile.
        host.awaitEvent("setTileState", "IDNEW_JOURNAL_CT2");

        // This time the journal is taken from the carousel after the alarm has built it, unlike
        // the test above.
        DailyJournalFragment tile = host.show(host.inCarousel("journal"));
        tile.getView().findViewById(R.id.txtReflectionTileSmokeTextValue).performClick();
        BackgroundWork.settle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(3);
        picker.findViewById(R.id.button1).performClick();
        BackgroundWork.settle(1000);
        // The first child of buttonLayout is a question button. Its tag holds the QuestionItem
        // whose first option is the expected answer later.
        Button where = (Button) ((ViewGroup) tile.getView().findViewById(R.id.buttonLayout)).getChildAt(0);
        where.performClick();
        BackgroundWork.settle(300);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Chooses the first option, then confirms it with the positive button.
        shadowOf(choices).clickOnItem(0);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(1000);
        // The picked 3 must show in the tile's text and also be stored.
        assertEquals("3", ((TextView) tile.getView().findViewById(R.id.txtReflectionTileSmokeTextValue)).getText().toString());
        ArrayList<QCEvent> counts = new EventDatabase(host.dashboard).getEventsByType(EventType.CountUpdate);
        // Exactly one CountUpdate event with position 3, so the pick is stored once and not
        // duplicated.
        assertEquals(1, counts.size());
        assertEquals(3, counts.get(0).getPosition());
        // The answer is sent as a setTileState event keyed by the question text. Its attribute of
        // the same name must equal option 0.
        assertEquals(((QuestionItem) where.getTag()).getOptions().get(0), host.awaitEvent("setTileState", "Where were you?")
                .getJSONObject("attributes").getString("Where were you?"));
    }

    /** The view of that kind in the latest dialog. */
    private static <T extends View> T answer(Class<T> kind) {
        // Gives the dialog opened by the previous tap time to show before its window is searched.
        BackgroundWork.settle(300);
        // A breadth-first walk from the decor view, so the shallowest view of the requested kind
        // is returned.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (kind.isInstance(view)) {
                return kind.cast(view);
            }
            // Only ViewGroups pass the instanceof test and add their children; other views end
            // their branch.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        // Reached when the latest dialog holds no view of the kind; the failure message names the
        // class.
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /**
     * Presses the positive button of the latest AlertDialog and waits. It serves both to submit an
     * answer and to dismiss an error alert.
     */
    private static void done() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(500);
    }
}
