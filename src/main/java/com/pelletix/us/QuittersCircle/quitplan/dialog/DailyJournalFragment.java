/*
 * Shows a daily journal tile with the day's smoke count, a congratulation text, the event date and
 * one answer button per question, all filled from a JournalTextProvider delivered by a
 * DailyReflectionLoader. inflateContent binds the views and starts the loader, keyed by the hash
 * code of the record id. onLoadFinished stores the result in journalData, which every later answer
 * read or write goes through, and builds the buttons once. Tapping a question opens a multi-choice
 * ChoiceDialog, whose shared listener rewrites the button and saves the answer on the event.
 * Tapping the count opens a number picker that updates the tracker and recomputes the day.
 * onResume forces a reload, and onDestroy closes any dialog that is still open.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SmokeTracker;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.loaders.DailyReflectionLoader;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils.ChoiceDialog;
import com.pelletix.us.QuittersCircle.quitplan.data.model.JournalTextProvider;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.DailyJournal;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.JournalAnswers;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.QuestionItem;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DailyJournalFragment extends TileFragment<DailyJournal> implements LoaderManager.LoaderCallbacks<JournalTextProvider>,
        View.OnClickListener {

    private Dialog numberPickerDialog;
    private LinearLayout journalLayout;
    private TextView congratsText;
    private TextView smokeSubtext;
    private TextView smokeValueText;
    private TextView dateText;
    private ProgressBar progressBar;
    private LinearLayout buttonLayout;
    /**
     * Latest loader result. It is null until the first onLoadFinished, so the answer helpers and
     * the number picker each check it before touching the event.
     */
    private JournalTextProvider journalData;
    /**
     * Replaced with a fresh ChoiceDialog on each question tap. Its anchor is the tapped button,
     * which is how the listener below knows which button and question a result belongs to.
     */
    private ChoiceDialog dialogHelper = new ChoiceDialog();

    /**
     * One listener is shared by every question dialog. It acts only while the anchor is still a
     * Button tagged with a QuestionItem, so a result that arrives after the anchor was cleared
     * changes nothing.
     */
    private final DialogUtils.DialogResultListener dialogListener = new DialogUtils.DialogResultListener() {

                @Override
                public void onSelected(String result) {

                    if (dialogHelper.getAnchor() != null && dialogHelper.getAnchor() instanceof Button) {
                        if (((Button) dialogHelper.getAnchor()).getTag() instanceof QuestionItem) {

                            Button button = (Button) dialogHelper.getAnchor();
                            QuestionItem question = (QuestionItem) button.getTag();
                            // The button text is rebuilt from the joined selection. For example,
                            // "Home, Work" under "Where were you?" gives the I-was prefix, "home",
                            // the comma-with-and string, "work" and the period.
                            button.setText(buildAnswerText(question, result));

                            // Needed for a null result, because buildAnswerText clears the anchor
                            // only when it builds a sentence.
                            dialogHelper.setAnchor(null);
                            // A null result (nothing ticked, see joinSelected) is stored as null,
                            // and the button falls back to the bare question text.
                            saveAnswer(question.getQuestion(), result);

                        }
                    }
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cancel only closes the dialog, so the button text and the stored answer keep
                    // their earlier values.
                    dialog.dismiss();
                }
            };


    /**
     * Turns a stored answer (options joined by ", ") into a sentence for the button, or returns
     * the question itself when there is no answer. The prefix is chosen by matching the exact
     * question text, and items are lower-cased. Every item after the first is preceded by the
     * comma string, or by the comma-with-and string when it is the last item.
     */
    private String buildAnswerText(QuestionItem q, String result) {

        if (result == null) {
            return q.getQuestion();
        }

        // A single choice has no comma and becomes a one-item array. Several choices are split on
        // the same ", " separator that joinSelected uses.
        String[] selectedItems = result.contains(",") ? result.split(", ") : new String[]{result};
        StringBuilder s = new StringBuilder();
        int index = 0;

        // An input that split reduces to no items, such as ", ", skips all of this and returns the
        // bare question.
        if (selectedItems.length > 0) {

                    switch (q.getQuestion()) {
                        case "Where were you?":
                            s.append(getContext().getString(R.string.journal_tile_answers_text_I_was));
                            break;
                        case "Who were you with?":
                            // If the first picked item is the question's first option, the I-was
                            // prefix is used instead of I-was-with.
                            if (selectedItems[0].equals(q.getOptions().get(0))) {
                                s.append(getContext().getString(R.string.journal_tile_answers_text_I_was));
                            } else {
                                s.append(getContext().getString(R.string.journal_tile_answers_text_I_was_with));
                            }
                            break;
                        case "What were your triggers?":
                            // One item takes the singular prefix and two or more take the plural
                            // one.
                            if (selectedItems.length == 1) {
                                s.append(getContext().getString(R.string.journal_tile_answers_text_My_trigger_was));
                            } else {
                                s.append(getContext().getString(R.string.journal_tile_answers_text_My_triggers_were));
                            }
                            break;
                        default:
                            break;
                    }

            for (String selectedItem : selectedItems) {
                if (index != 0) {
                    // For the items a, b, c the output is a, comma, b, comma-with-and, c. With
                    // only two items, the second takes the and-form directly.
                    s.append(index == selectedItems.length - 1 ? getContext().getString(R.string.journal_tile_answers_text_comma_with_and) :
                            getContext().getString(R.string.journal_tile_answers_text_comma));
                            // For "Who were you with?", the with string is added after every
                            // separator, so each later person gets its own with.
                            if (q.getQuestion().equals("Who were you with?")) {
                                s.append(getContext().getString(R.string.journal_tile_answers_text_with));
                            }

                }

                s.append(selectedItem.toLowerCase());
                index++;
            }

            s.append(getContext().getString(R.string.period));

            // This clears the shared dialog anchor as a side effect, including while
            // onLoadFinished builds the initial button texts.
            if (dialogHelper != null) {
                dialogHelper.setAnchor(null);
            }

            return !s.toString().equals("") ? s.toString() : null;
        }

        return q.getQuestion();

    }

    /**
     * Looks up the count view lazily from the current view and makes it the tap target that opens
     * the number picker. It does nothing while the fragment has no view.
     */
    private void showSmokeCount(int count) {

        if (getView() != null) {
            if (smokeValueText == null) {
                smokeValueText = ((TextView) getView().findViewById(R.id.txtReflectionTileSmokeTextValue));
                smokeValueText.setOnClickListener(this);
            }

            smokeValueText.setText(String.valueOf(count));
        }

    }

    /**
     * Writes the answer into the JournalAnswers field that matches the question text, then puts
     * the answers back on the event. A question text outside the three cases changes no field, but
     * the event is still stored and dispatched. With no loaded event it shows a toast instead, and
     * with an event but no answers object it does nothing.
     */
    private void saveAnswer(String question, String result) {

                if (journalData != null && journalData.getEvent() != null) {

                    JournalAnswers journalAnswers = journalData.getEvent().getPlanItem();

                    if (journalAnswers != null) {

                            switch (question) {
                                case "Where were you?":
                                    journalAnswers.setWhereAnswer(result);
                                    break;
                                case "Who were you with?":
                                    journalAnswers.setWhoAnswer(result);
                                    break;
                                case "What were your triggers?":
                                    journalAnswers.setTriggersAnswer(result);
                                    break;

                                default:
                                    break;

                            }

                            // The answers object is set back on the event so that the stored and
                            // dispatched event carries it.
                            journalData.getEvent().setPlanItem(journalAnswers);

                            // Stored with the answers, then posted with them (the activation payload carries them).
                            new EventDatabase(QCApplication.getInstance()).saveEvent(journalData.getEvent());
                            QuitPlanTriggers.dispatchEventAsync(journalData.getEvent());


                    }

                } else {
                    Toast.makeText(getContext(), getString(R.string.event_not_present), Toast.LENGTH_LONG).show();
                }

    }

    /**
     * Reads back the stored answer, matching the same three question texts as saveAnswer. It
     * returns null for any other text, when there are no answers, or when no event is loaded; the
     * last case also shows a toast.
     */
    private String getAnswer(String question) {

                if (journalData != null && journalData.getEvent() != null) {

                    JournalAnswers journalAnswers = journalData.getEvent().getPlanItem();

                    if (journalAnswers != null) {

                            switch (question) {
                                case "Where were you?":
                                    return journalAnswers.getWhere();
                                case "Who were you with?":
                                    return journalAnswers.getWhoWith();
                                case "What were your triggers?":
                                    return journalAnswers.getTriggers();

                                default:
                                    return null;
                            }

                    }

                } else {
                    Toast.makeText(getContext(), getString(R.string.event_not_present), Toast.LENGTH_LONG).show();
                }

        return null;
    }

    /**
     * Runs on every inflate and binds the new layout's views before the loader can deliver data
     * into them.
     */
    private void initViews(View v) {

        journalLayout = (LinearLayout) v.findViewById(R.id.journal);
        progressBar = (ProgressBar) v.findViewById(R.id.journal_progress);
        dateText = (TextView) v.findViewById(R.id.txtReflectionTileDate);

        // Views cached from an earlier layout are dropped so the lazy lookups find the new ones.
        smokeValueText = null;
        smokeSubtext = null;
        congratsText = null;
        buttonLayout = null;

        TextView qHeader = (TextView) v.findViewById(R.id.question_header);
        // The heading above the buttons comes from the tile's screen model, not from the loaded
        // data.
        qHeader.setText(getScreen().getQuestionsHeader());

        // The loader id is the hash code of the record id, the same id that onResume and the
        // number picker use to find this loader again. An existing loader with that id is reused
        // rather than recreated.
        LoaderManager.getInstance(this).initLoader(getRecord().getId().hashCode(), null, this);

    }

    private void showCongrats(String congrats) {

        if (getView() != null) {
            if (congratsText == null) {
                congratsText = ((TextView) getView().findViewById(R.id.txtReflectionCongrats_txt));
            }
            congratsText.setText(congrats);
        }
    }

    private void showSmokeSubtext(String text) {

        if (getView() != null) {
            if (smokeSubtext == null) {
                smokeSubtext = ((TextView) getView().findViewById(R.id.txtReflectionTileSmokeText2));
            }

            smokeSubtext.setText(text);
        }

    }

    /**
     * A new dialog is built on every tap and kept in a field so that onDestroy can close it.
     */
    private void showNumberPickerDialog() {

        numberPickerDialog = new Dialog(getActivity());
        numberPickerDialog.setTitle(getResources().getString(R.string.how_many));
        numberPickerDialog.setContentView(R.layout.number_picker_custom_dialog);

        final NumberPicker numberPicker = (NumberPicker) numberPickerDialog.findViewById(R.id.numberPicker1);
        // The range is 0 to 99. The picker starts at today's count, or at 0 before data has
        // loaded, and with wrapping off it stops at both ends.
        numberPicker.setMaxValue(99);
        numberPicker.setMinValue(0);
        numberPicker.setValue(journalData != null ? journalData.getSmokesToday() : 0);
        numberPicker.setWrapSelectorWheel(false);

        Button button1 = (Button) numberPickerDialog.findViewById(R.id.button1);
        Button button2 = (Button) numberPickerDialog.findViewById(R.id.button2);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // OK only acts when an event is loaded and the value differs from today's count;
                // otherwise it just closes the dialog.
                if (journalData != null && journalData.getEvent() != null && journalData.getSmokesToday() != numberPicker.getValue()) {

                    // The tracker receives the difference, dated at the event time. For example,
                    // with a count of 3, picking 5 adds 2 and picking 1 adds -2.
                    SmokeTracker.getInstance().updateSmokeCount(numberPicker.getValue() - journalData.getSmokesToday(), journalData.getEvent().getEventTime());


                    // The same id as in initViews. The loader recomputes the day with the new
                    // count, and its plan replaces journalData, so the count and congratulation
                    // text update without a full reload.
                    Loader loader = LoaderManager.getInstance(DailyJournalFragment.this).getLoader(getRecord().getId().hashCode());
                    if (loader != null && loader instanceof DailyReflectionLoader) {
                        ((DailyReflectionLoader) loader).updateDay(numberPicker.getValue());
                        journalData = ((DailyReflectionLoader) loader).getPlan();
                    }

                    if (journalData != null) {

                        showSmokeCount(journalData.getSmokesToday());
                        showCongrats(journalData.getJournalText());

                    }

                }

                // Closes the dialog whether or not anything changed.
                numberPickerDialog.dismiss();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                numberPickerDialog.dismiss();
            }
        });

        numberPickerDialog.show();

    }

    /**
     * Makes a full-width button with white text and a bottom margin of 30 pixels, so that stacked
     * answer buttons are spaced apart.
     */
    private Button createAnswerButton() {

        Button button = new Button(getActivity());
        button.setBackgroundResource(R.drawable.button_enable_disable);
        button.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 30);

        button.setLayoutParams(layoutParams);

        return button;

    }

    @Override
    public Loader<JournalTextProvider> onCreateLoader(int id, Bundle args) {

        // LoaderManager calls this only when no loader with the requested id exists yet.
        return new DailyReflectionLoader(getContext(), getRecord());

    }

    @Override
    protected int getHeaderId() {
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.daily_journal;
    }

    @Override
    protected View inflateContent(View v) {

        initViews(v);

        return v;
    }

    @Override
    public void onLoaderReset(Loader<JournalTextProvider> loader) {

    }

    @Override
    public void onLoadFinished(Loader<JournalTextProvider> loader, JournalTextProvider data) {

        // Stored first, because the answer helpers called below read journalData.
        journalData = data;

        // Each delivery hides the progress bar and shows the journal.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        if (journalLayout != null && journalLayout.getVisibility() == View.GONE) {
            journalLayout.setVisibility(View.VISIBLE);
        }

        showSmokeCount(data.getSmokesToday());
        showSmokeSubtext(data.getSmokeCountText());
        showCongrats(data.getJournalText());

        if (getView() != null) {
            if (data.getEvent() != null) {
                // Shown as the full weekday name, full month name and two-digit day in the device
                // locale. With no event, the date text keeps whatever it showed before.
                dateText.setText(new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(data.getEvent().getEventTime()));
            }

            if(buttonLayout == null){
                buttonLayout = (LinearLayout)getView().findViewById(R.id.buttonLayout);
            }

            // answers stay editable only within a day of the event
            boolean bypassCutoff = data.getEvent() != null && 86400000L > (DateUtils.getCurrentTimeMillis() - data.getEvent().getEventTime());


            // Buttons are built only for an empty layout. Later loads from onResume leave the
            // existing buttons, their texts and their click state as they were, so the one-day
            // check is applied only when the buttons are made.
            if (buttonLayout.getChildCount() < 1) {

                for (QuestionItem question : ((DailyJournal) getScreen()).getQuestions()) {

                    Button answerButton = createAnswerButton();
                    // The tag carries the question to onClick and to the dialog listener.
                    answerButton.setTag(question);

                    if(bypassCutoff) {
                        answerButton.setOnClickListener(this);
                    }else {
                        // Outside the window, the button still shows its answer but does not react
                        // to taps.
                        answerButton.setOnClickListener(null);
                    }

                    // The initial text comes from the stored answer, or is the bare question when
                    // nothing is stored.
                    answerButton.setText(buildAnswerText(question, getAnswer(question.getQuestion())));
                    buttonLayout.addView(answerButton);

                }

            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every view other than the smoke count is treated as a question button.
        int id = v.getId();

                        if (id !=  R.id.txtReflectionTileSmokeTextValue) {

                            // The choice dialog opens only while the network is connected;
                            // otherwise an error dialog is shown.
                            if (QCApplication.getInstance().isNetworkConnected()) {

                                dialogHelper = new ChoiceDialog();
                                // The anchor ties the dialog's result back to the tapped button.
                                dialogHelper.setAnchor(v);

                                if (v.getTag() instanceof QuestionItem) {
                                    QuestionItem question = (QuestionItem) v.getTag();
                                    // The current answer pre-ticks the matching options. No
                                    // per-item listener is passed, only the result listener.
                                    dialogHelper.show(getContext(), question.getOptions(), getAnswer(question.getQuestion()),
                                            R.string.tile_dialog_done, R.string.tile_dialog_cancel, null, dialogListener);
                                }

                            } else {
                                NetworkUtility.showNetworkErrorDialog(getContext());
                            }

                        } else {
                // Tapping the count logs the same event through both the external and the internal
                // sender before opening the picker.
                getGAUtil().sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.DAILY_REFLECTION_NUMBER_CLICK.getText());
                            getGAUtil().sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.DAILY_REFLECTION_NUMBER_CLICK.getText(), screenName);
                            showNumberPickerDialog();
                        }


    }

    @Override
    public void onDestroy() {

        // Both dialogs are closed here so that neither outlives the fragment.
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }

        if (numberPickerDialog != null && numberPickerDialog.isShowing()) {
            numberPickerDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // If a loader with the record's id exists, it reloads on every resume.
        if (LoaderManager.getInstance(this).getLoader(getRecord().getId().hashCode()) != null) {
            LoaderManager.getInstance(this).getLoader(getRecord().getId().hashCode()).forceLoad();// reload data for current plan
        }

        super.onResume();
    }
}
