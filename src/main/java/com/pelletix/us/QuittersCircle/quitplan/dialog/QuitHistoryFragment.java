/*
 * Runs a six-question quit history questionnaire as tappable rows, one per question, where each
 * row opens a picker, multi-choice, yes/no or text-entry dialog. inflateContent reads the saved
 * answers (ids quitHistoryAnswer1 to quitHistoryAnswer6) from a QuitHistoryStore into fields, and
 * refreshAnswerViews turns those fields into row text. A Done press in any dialog writes one
 * answer back by id, logs it twice to analytics, redraws the rows and calls refreshMilestones,
 * which can remove this tile once the store reports completion. onPause pushes the stored history
 * to a web service, and onDestroy dismisses whatever dialog the shared dialog field last held.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryAnswer;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuitHistoryFragment extends BaseTileFragment {

    /**
     * Shared "not answered" sentinel; quitAttemptIndex, spokenToDoctor and packPrice are compared
     * against it, packPrice as a float so that -1 and -1f match.
     */
    private final int unsetValue = -1;

    private SharedPreferencesStore planHelper;
    private QuitHistoryStore answers;

    /**
     * Each row bundles the views of one question; onRowClicked tells them apart by reference, so
     * each must be a distinct instance created in inflateContent.
     */
    private QuestionRow smokingPeriodRow;
    private QuestionRow cigaretteRow;
    private QuestionRow quitAttemptsRow;
    private QuestionRow quitMethodsRow;
    private QuestionRow doctorRow;
    private QuestionRow packPriceRow;

    /**
     * One-based position into periodLabels (1 to 4), with 0 meaning unanswered; refreshAnswerViews
     * reads periodLabels[smokingPeriodIndex - 1] only when it is above 0.
     */
    private int smokingPeriodIndex;
    /**
     * Daily count of 1 to 99 as picked; 0 (the field default) leaves the row showing its question
     * title.
     */
    private int cigarettesPerDay;
    /**
     * Picker position 0 to 11, where 11 stands for the "more than 10" entry and -1 means
     * unanswered.
     */
    private int quitAttemptIndex;
    /**
     * 1 for yes, 0 for no, -1 while unanswered; stored as the text "1" or "0".
     */
    private int spokenToDoctor;
    /**
     * -1 means no price saved, and 0 marks an entry that was just rejected, which
     * showPackPriceDialog treats as a request to start with an empty field.
     */
    private float packPrice;
    /**
     * Null or an empty selection both render as unanswered; it is replaced, never edited in place,
     * when the methods dialog is confirmed.
     */
    private MethodSelection selectedMethods;

    //Labels displayed by the smoking period picker
    private String[] periodLabels;

    //Dialog which is currently shown.
    private AlertDialog dialog;

    /**
     * Converts density-independent pixels using the system display density and truncates toward
     * zero, so at density 2.0 an input of 10 gives 20 pixels and at 1.5 an input of 1 gives 1.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quit_history_a1;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtMilestoneHeader;
    }


    /**
     * Looks up the four views of one question inside the inflated layout and wires the whole row
     * to onRowClicked; the ids must exist in that layout, as a missing row view makes
     * setOnClickListener fail in the constructor.
     */
    private class QuestionRow {
        final View rowView;
        final ImageView iconView;
        final TextView titleView;
        final TextView answerView;

        QuestionRow(View parent, int rowLayoutId, int iconViewId, int titleViewId, int answerViewId) {
            rowView = parent.findViewById(rowLayoutId);
            iconView = (ImageView) parent.findViewById(iconViewId);
            titleView = (TextView) parent.findViewById(titleViewId);
            answerView = (TextView) parent.findViewById(answerViewId);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(QuestionRow.this);
                }
            });
        }
    }

    /**
     * Dispatches a row tap to its question dialog, but only when the application reports a network
     * connection; otherwise a network error dialog is shown and nothing is asked.
     */
    private void onRowClicked(QuestionRow row) {
        if (QCApplication.getInstance().isNetworkConnected()) {
            if (row == smokingPeriodRow) {
                showSmokingPeriodDialog();
            } else if (row == cigaretteRow) {
                showCigaretteCountDialog();
            } else if (row == quitAttemptsRow) {
                showQuitAttemptsDialog();
            } else if (row == quitMethodsRow) {
                showQuitMethodsDialog();
            } else if (row == doctorRow) {
                showDoctorDialog();
            } else if (row == packPriceRow) {
                showPackPriceDialog();
            }
        } else {
            NetworkUtility.showNetworkErrorDialog(getActivity());
        }
    }


    /**
     * Utility method to get the currently selected quit methods as a boolean array.
     *
     * This is used to preselect any methods that the user has previously selected in future
     * sessions.
     */
    private boolean[] loadSelectedMethods() {
        // Reads the comma-separated method names saved under quitHistoryAnswer4 and maps each name
        // back to its position in cessionAidsAll.
        String methods = null;
        QuitHistoryStore store = new QuitHistoryStore(QCApplication.getInstance());
        QuitHistoryAnswer answer = (QuitHistoryAnswer) store.findById("quitHistoryAnswer4");
        if (answer != null) {
            methods = answer.getAnswer();
        }
        // An empty answer or "NA" counts as no selection, and the comparison ignores case.
        if(!TextUtils.isEmpty(methods) && !methods.equalsIgnoreCase("NA")) {
            String[] lexicon = QCApplication.getInstance().getResources().getStringArray(R.array.cessionAidsAll);
            String[] labels = methods.split(",");
            // The result follows cessionAidsAll order, so a saved "X, Y" marks the positions whose
            // entries equal "X" and "Y" after trimming; names not found in the array are silently
            // skipped.
            boolean[] ret = new boolean[lexicon.length];
            for(String l : labels) {
                for(int i = 0; i < lexicon.length; i++) {
                    if(l.trim().equalsIgnoreCase(lexicon[i])) {
                        ret[i] = true;
                        break;
                    }
                }
            }
            return ret;
        } else {
            // Seven entries, because the MethodSelection constructor reads indexes 0 to 6;
            // cessionAidsAll must therefore also have at least seven entries for the other branch.
            return new boolean[]{false, false, false, false, false, false, false};
        }
    }

    /*
     * The questionnaire is made of six questions:
     * 1. Smoking Period Picker
     * 2. Daily Cigarette Picker
     * 3. Quit Attempts Picker
     * 4. Quit Method Selector
     * 5. Price Per Pack Picker
     * 6. SpokenToDoctor
     */

    /**
     * Shown the period picker which is used to identify how long the user has been a smoker.
     */
    private void showSmokingPeriodDialog() {
        // Picker values 1 to 4 display periodLabels[0] to periodLabels[3], so the array needs at
        // least four labels.
        final NumberPicker picker = new NumberPicker(getActivity());

        picker.setMinValue(1);
        picker.setMaxValue(4);
        picker.setDisplayedValues(periodLabels);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(true);
        // Unanswered (0) starts the wheel at the first label.
        picker.setValue(smokingPeriodIndex > 0 ? smokingPeriodIndex : 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.quitHistoryQuestions_smokingPeriod_text);
        builder.setView(picker);
        builder.setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A Done press can arrive after the fragment has been detached; getActivity and
                // getResources are only usable while it is added, so the whole handler is skipped
                // then.
                if (isAdded()) {
                    smokingPeriodIndex = picker.getValue();

                    if (smokingPeriodIndex != 0) {
                        // The saved answer is the label text, not the index, which is why
                        // inflateContent has to search periodLabels to restore the position.
                        answers.updateById(new QuitHistoryAnswer(
                                "quitHistoryAnswer1",
                                getActivity().getResources().getString(R.string.qh_how_long_have_you_smoked),
                                periodLabels[smokingPeriodIndex - 1]));
                        GAUtil.getInstance(getContext()).sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                String.format(getResources().getString(R.string.how_long_done), periodLabels[smokingPeriodIndex - 1]));

                        //Logging Google Analytics for Android.
                        GAUtil.getInstance(getContext())
                              .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                                  String.format(getResources().getString(R.string.how_long_done), periodLabels[smokingPeriodIndex - 1]), screenName);
                        refreshAnswerViews();
                        refreshMilestones();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Show the picker used for specifying the number of times that the user has tried to quit smoking.
     */
    private void showQuitAttemptsDialog() {
        // Display list has twelve entries: "0" to "10" at positions 0 to 10 and the "more than 10"
        // string at position 11, matching the 0 to 11 picker range.
        List<String> pickerValues = new ArrayList<>();

        for (int i = 0; i <= 10; i++) {
            pickerValues.add(String.valueOf(i));
        }
        pickerValues.add(getContext().getString(R.string.more_than_10));

        final NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(11);
        picker.setDisplayedValues(pickerValues.toArray(new String[pickerValues.size()]));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Only a saved answer moves the wheel; when unanswered it stays at the minimum, 0.
        if (quitAttemptIndex > -1) {
            picker.setValue(quitAttemptIndex);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.quitHistoryQuestions_quitTriedCount_text);
        builder.setView(picker);
        builder.setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    // The stored answer is the picker position itself, so choosing "more than 10"
                    // saves "11", and refreshAnswerViews renders any value above 10 with the "more
                    // than 10" text.
                    quitAttemptIndex = picker.getValue();
                    answers.updateById(new QuitHistoryAnswer(
                            "quitHistoryAnswer3",
                            getActivity().getResources().getString(R.string.qh_how_many_times_have_you_tried_to_quit),
                            String.valueOf(quitAttemptIndex)));
                    GAUtil.getInstance(getContext())
                                    .sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY, String.format(getResources()
                                            .getString(R.string.how_many_times_done), quitAttemptIndex));

                    //Logging Google Analytics for Android.
                    GAUtil.getInstance(getContext())
                                    .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY, String.format(getResources()
                                            .getString(R.string.how_many_times_done), quitAttemptIndex), screenName);
                    refreshAnswerViews();
                    refreshMilestones();


                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     *
     * Show the picker required for specifying how many cigarettes the user usually smokes each day.
     */
    private void showCigaretteCountDialog() {
        // Builds 99 pluralised labels, one for each count from 1 to 99, so picker value n shows
        // the label for n cigarettes.
        List<String> pickerValues = new ArrayList<>();
        for (int i = 1; i < 100; ++i) {
            pickerValues.add(getContext().getResources().getQuantityString(R.plurals.cigarettes, i, i));
        }

        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(1);
        picker.setMaxValue(99);
        picker.setDisplayedValues(pickerValues.toArray(new String[pickerValues.size()]));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Restores the previous count when one exists.
        if (cigarettesPerDay > 0) {
            picker.setValue(cigarettesPerDay);
        }

        // With no saved answer the wheel starts at 20; this runs after the restore above, so it
        // wins only when nothing is stored.
        QuitHistoryAnswer qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer2");
        if (qhAnswer == null) {
            picker.setValue(20);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.quitHistoryQuestions_dailyCigaretteCount_text);
        builder.setView(picker);
        builder.setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    cigarettesPerDay = picker.getValue();
                    answers.updateById(new QuitHistoryAnswer(
                            "quitHistoryAnswer2",
                            getActivity().getResources().getString(R.string.qh_how_many_do_you_smoke_per_day),
                            String.valueOf(cigarettesPerDay)));

                    GAUtil.getInstance(getContext())
                                    .sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY, String.format(getResources()
                                            .getString(R.string.how_many_cigarettes_done), cigarettesPerDay));

                    //Logging Google Analytics for Android.
                    GAUtil.getInstance(getContext())
                                    .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY, String.format(getResources()
                                            .getString(R.string.how_many_cigarettes_done), cigarettesPerDay), screenName);
                    refreshAnswerViews();
                    refreshMilestones();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    //Show the multi choice dialog for selecting which quit methods the user has tried.
    private void showQuitMethodsDialog() {
        // Works on a copy so that toggling items and then pressing Cancel leaves selectedMethods
        // untouched.
        final MethodSelection selection = new MethodSelection(selectedMethods);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.quitHistoryQuestions_quitMethods);

        // The dialog lists cessionAidsTried, which has no entry for option2, so its checked states
        // come from the six-element getSelectionsForSaving array and each tap reaches setOption
        // with a position from 0 to 5.
        builder.setMultiChoiceItems(R.array.cessionAidsTried, selection.getSelectionsForSaving(), new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selection.setOption(which, isChecked);
            }
        });

        builder.setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    // At least one method must be chosen; an empty confirmation shows the
                    // invalid-input dialog instead of saving.
                    if (selection.hasSelection()) {
                        selectedMethods = selection;

                        // Records a flag value of 1 in the shared preferences store before the
                        // answer itself is written.
                        planHelper.setQhAids(1);

                        String[] lexicon = QCApplication.getInstance().getResources().getStringArray(R.array.cessionAidsAll);
                        boolean[] selected = selectedMethods.getSelections();

                        StringBuilder query = new StringBuilder();
                        // Joins cessionAidsAll names of the selected positions with commas and no
                        // spaces; for positions 0 and 3 selected the text is lexicon[0] + "," +
                        // lexicon[3], which loadSelectedMethods can read back.
                        for (int i = 0, s = 0; i < selected.length; ++i) {
                            if (selected[i]) {
                                if (i > 0 && s > 0) {
                                    query.append(",");
                                }
                                query.append(lexicon[i]);
                                s++;
                            }
                        }
                        answers.updateById(new QuitHistoryAnswer(
                                "quitHistoryAnswer4",
                                getActivity().getResources().getString(R.string.qh_what_methods_have_you_tried),
                                String.valueOf(query)));
                        // The analytics label uses the displayed cessionAidsTried names instead,
                        // each followed by "; ", then the methods_done text, for example "A; B; "
                        // plus that text.
                        String[] methodsAnswer=getResources().getStringArray(R.array.cessionAidsTried);
                        boolean[] methodsSelected=selectedMethods.getSelectionsForSaving();
                        try {
                            StringBuilder builder = new StringBuilder();
                            for (int v = 0; v < methodsAnswer.length; ++v) {
                                if (methodsSelected[v]) {
                                    builder.append(methodsAnswer[v]).append("; ");
                                }
                            }
                            builder.append(getResources().getString(R.string.methods_done));
                            GAUtil.getInstance(getContext()).sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                    builder.toString());
                            //Logging Google Analytics for Android.
                            GAUtil.getInstance(getContext())
                                    .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                                        builder.toString(), screenName);
                            refreshAnswerViews();
                            refreshMilestones();


                            }catch (ArrayIndexOutOfBoundsException e) {
                            }

                    } else {
                        // Both closing with Done and cancelling with Back reopen the methods
                        // dialog, and it starts again from the last confirmed selection.
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.quitHistoryQuestions_error_title_invalid_input).setMessage(R.string.quitHistoryQuestions_error_invalid_quit_methods).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showQuitMethodsDialog();
                            }
                        }).setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showQuitMethodsDialog();
                            }
                        }).create().show();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    //Show the yes/no dialog asking whether the user has spoken to a doctor.
    private void showDoctorDialog() {
        // Yes saves 1, No saves 0 and the neutral Cancel saves nothing; Yes and No send different
        // analytics labels.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.quitHistoryQuestions_spokenToDoctor);
        builder.setPositiveButton(R.string.qh_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    // Same question text and id as the No branch, so a later answer overwrites the
                    // earlier one.
                    spokenToDoctor = 1;
                    answers.updateById(new QuitHistoryAnswer(
                            "quitHistoryAnswer5",
                            getActivity().getResources().getString(R.string.quitHistoryQuestions_spokenToDoctor),
                            String.valueOf(spokenToDoctor)));
                    GAUtil.getInstance(getContext()).sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                            Label.QH_HEALTH_CARE_PROVIDER_DONE.getText());
                    //Logging Google Analytics for Android.
                    GAUtil.getInstance(getContext())
                                    .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                                        Label.QH_HEALTH_CARE_PROVIDER_DONE.getText(), screenName);
                    refreshAnswerViews();
                    refreshMilestones();
                }
            }
        });

        builder.setNegativeButton(R.string.qh_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    spokenToDoctor = 0;
                    answers.updateById(new QuitHistoryAnswer(
                            "quitHistoryAnswer5",
                            getActivity().getResources().getString(R.string.quitHistoryQuestions_spokenToDoctor),
                            String.valueOf(spokenToDoctor)));
                    GAUtil.getInstance(getContext()).sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                            Label.QH_HEALTH_CARE_PROVIDER_CANCEL.getText());
                    //Logging Google Analytics for Android.
                    GAUtil.getInstance(getContext())
                                    .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                                        Label.QH_HEALTH_CARE_PROVIDER_CANCEL.getText(), screenName);
                    refreshAnswerViews();
                    refreshMilestones();
                }
            }
        });

        // Neutral button with no listener simply closes the dialog and leaves spokenToDoctor as it
        // was.
        builder.setNeutralButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //Let the user enter a number to specify the cost of the pack of cigarettes.
    private void showPackPriceDialog() {
        // Number input with a decimal point allowed; the AmountTextWatcher then limits the digit
        // counts and also tolerates a comma separator.
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.addTextChangedListener(new AmountTextWatcher(input));
        // Pre-fills any price of 0 or more with two decimals, e.g. 4.5 becomes "4.50" and 0.5
        // becomes ".50"; the zero case is cleared again just below.
        if (packPrice > -1f) {
            DecimalFormat df=new DecimalFormat("#.00");
            input.setText(df.format(packPrice));
        }

        //A price of zero marks a rejected entry, so start with an empty field
        if (packPrice == 0) {
            // Clearing the field fires the watcher with an empty string, which its patterns
            // accept.
            input.setText("");
            //Set packPrice to the previous value if we have it
            QuitHistoryAnswer qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer6");
            if (qhAnswer != null) {
                // Restoring the saved price here keeps refreshAnswerViews from treating the
                // rejected 0 as a real price.
                packPrice = (float) Double.parseDouble(qhAnswer.getAnswer());
            } else {
                packPrice = -1f;
            }
        }

        // Wrapping the field in a FrameLayout lets it carry 10dp left and right margins inside the
        // dialog view.
        FrameLayout inputContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(dpToPx(10), 0, dpToPx(10), 0);
        input.setLayoutParams(params);
        inputContainer.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.quitHistoryQuestions_packPrice);
        builder.setView(inputContainer);

        builder.setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    input.clearFocus();
                    //noinspection ConstantConditions
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    try {
                        //noinspection ConstantConditions
                        packPrice = Float.parseFloat(input.getText().toString().replace(',', '.'));
                        // Zero and anything above 99.99 are routed into the same catch block as
                        // unparseable text, so one error path covers all invalid input; an empty
                        // field fails parsing and lands there too.
                        if (packPrice == 0 || packPrice > 99.99) {
                            throw new NumberFormatException();
                        } else {
                            answers.updateById(new QuitHistoryAnswer(
                                    "quitHistoryAnswer6",
                                    getActivity().getResources().getString(R.string.qh_how_much_do_you_pay_per_pack),
                                    String.valueOf(packPrice)));

                            GAUtil.getInstance(getContext()).sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                    String.format(getResources().getString(R.string.dollar_symbol_done), packPrice));
                            //Logging Google Analytics for Android.
                            GAUtil.getInstance(getContext())
                                    .sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                                        String.format(getResources().getString(R.string.dollar_symbol_done), packPrice),
                                                        screenName);
                            refreshAnswerViews();
                            refreshMilestones();
                        }

                    } catch (NumberFormatException e) {
                        // Zero marks the rejection, so the reopened dialog starts with an empty
                        // field and restores the saved price.
                        packPrice = 0f;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.quitHistoryQuestions_error_title_invalid_input).setMessage(R.string.quitHistoryQuestions_error_invalid_packet_cost).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showPackPriceDialog();
                            }
                        }).setPositiveButton(getResources().getString(R.string._done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPackPriceDialog();
                            }
                        });
                        // Stored in the shared field so onDestroy can dismiss the error dialog as
                        // well.
                        QuitHistoryFragment.this.dialog = builder.create();
                        QuitHistoryFragment.this.dialog.show();
                    }
                }
            }
        });

        // Cancel only hides the keyboard; packPrice and the stored answer are left unchanged.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                input.clearFocus();
                //noinspection ConstantConditions
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Focuses the field and forces the soft keyboard up once the dialog is visible, so the
        // user can type immediately.
        input.requestFocus();
        //noinspection ConstantConditions
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Asks the listener to drop this tile's record only when a listener is set, all answers are
     * stored, and no dependent quit-attempt event has been recorded; otherwise nothing happens.
     */
    private void refreshMilestones() {
        if (getListener() != null && new QuitHistoryStore(QCApplication.getInstance()).isComplete() && !hasQuitAttemptEvent()) {
            getListener().onItemRemoved(getRecord());
        }
    }

    private void refreshAnswerViews() {

        // Each row switches between its question title plus arrow icon when unanswered and a
        // filled-in answer text when answered, using the sentinel of its own field.
        smokingPeriodRow.answerView.setVisibility(smokingPeriodIndex > 0 ? View.VISIBLE : View.GONE);
        smokingPeriodRow.titleView.setVisibility(smokingPeriodIndex <= 0 ? View.VISIBLE : View.GONE);
        smokingPeriodRow.answerView.setText(smokingPeriodIndex > 0 ? (getActivity().getResources().getString(R.string.smoked_for) + " " + periodLabels[smokingPeriodIndex - 1] + ".") : null);
        smokingPeriodRow.iconView.setVisibility(smokingPeriodIndex > 0 ? View.GONE : View.VISIBLE);

        cigaretteRow.titleView.setVisibility(cigarettesPerDay <= 0 ? View.VISIBLE : View.GONE);
        cigaretteRow.answerView.setVisibility(cigarettesPerDay <= 0 ? View.GONE : View.VISIBLE);
        cigaretteRow.answerView.setText(cigarettesPerDay <= 0 ? null : getContext().getResources().
                getString(R.string.smoked_per_day, getContext().getResources().
                        getQuantityString(R.plurals.cigarettes, cigarettesPerDay, cigarettesPerDay)));
        cigaretteRow.iconView.setVisibility(cigarettesPerDay <= 0 ? View.VISIBLE : View.GONE);

        // The title tests for a negative value while the answer tests for exactly -1, which agree
        // for every value the code stores.
        quitAttemptsRow.titleView.setVisibility(quitAttemptIndex < 0 ? View.VISIBLE : View.GONE);
        quitAttemptsRow.answerView.setVisibility(quitAttemptIndex == -1 ? View.GONE : View.VISIBLE);
        // Index 0 shows the "never" text, 1 to 10 a pluralised "tried to quit" sentence (e.g. 3
        // gives the plural for 3 times), and 11 the "more than 10" text.
        quitAttemptsRow.answerView.setText(quitAttemptIndex == -1 ? null : (quitAttemptIndex == 0 ? getContext().getString(R.string.never_quit_history_picker_value) :
                (quitAttemptIndex <= 10 ? getResources().getString(R.string.tried_to_quit_question,
                        getContext().getResources().getQuantityString(R.plurals.times, quitAttemptIndex, quitAttemptIndex))
                        : getContext().getString(R.string.more_than_10_quit_history_picker_value))));
        quitAttemptsRow.iconView.setVisibility(quitAttemptIndex < 0 ? View.VISIBLE : View.GONE);

        // Null and a selection with nothing checked are both treated as unanswered.
        quitMethodsRow.titleView.setVisibility(selectedMethods != null && selectedMethods.hasSelection() ? View.GONE : View.VISIBLE);
        quitMethodsRow.answerView.setVisibility(selectedMethods != null && selectedMethods.hasSelection() ? View.VISIBLE : View.GONE);
        quitMethodsRow.answerView.setText(selectedMethods != null && selectedMethods.hasSelection() ? selectedMethods.describeSelections() : null);
        quitMethodsRow.iconView.setVisibility(selectedMethods != null && selectedMethods.hasSelection() ? View.GONE : View.VISIBLE);

        doctorRow.titleView.setVisibility(spokenToDoctor == -1 ? View.VISIBLE : View.GONE);
        doctorRow.answerView.setVisibility(spokenToDoctor == -1 ? View.GONE : View.VISIBLE);
        doctorRow.answerView.setText(spokenToDoctor == -1 ? null : (getContext()
                .getString((spokenToDoctor == 0 ? R.string.not_spoken_to_doctor_history_ques : R.string.spoken_to_doctor_history_ques))));
        doctorRow.iconView.setVisibility(spokenToDoctor == -1 ? View.VISIBLE : View.GONE);

        // Formats the price with the default locale's currency format, so 4.5 is shown with that
        // locale's symbol and decimals.
        packPriceRow.titleView.setVisibility(packPrice == unsetValue ? View.VISIBLE : View.GONE);
        packPriceRow.answerView.setVisibility(packPrice == unsetValue ? View.GONE : View.VISIBLE);
        packPriceRow.answerView.setText(packPrice != unsetValue ? (getContext().getString(R.string.i_pay) + " " + NumberFormat.getCurrencyInstance(Locale.getDefault()).format(packPrice) + " " + getContext().getString(R.string.per_pack)) : null);
        packPriceRow.iconView.setVisibility(packPrice == unsetValue ? View.VISIBLE : View.GONE);

        // Once every answer is stored, any pending nudges are cancelled; this runs on each redraw,
        // including the first one from inflateContent.
        QuitHistoryStore quitHistoryStore = new QuitHistoryStore(QCApplication.getInstance());
        if (quitHistoryStore.isComplete()) {
            AppSyncManager.cancelNudges();
        }
    }

    /**
     * Looks through the screen's dependent tiles for a quit-attempt event that blocks removal of
     * this tile in refreshMilestones.
     */
    private boolean hasQuitAttemptEvent() {
        // With no screen or no dependent tiles the result is false.
        if (getScreen() == null || getScreen().getDependentTileIds() == null) {
            return false;
        }

        // True only for a dependent tile described as "CT2" whose stored state has extraDataOne
        // equal to "1".
        for (Record record : TriggerManager.getInstance().loadTiles(getScreen().getDependentTileIds())) {
            // Descriptions are compared ignoring case; a tile without a stored state is skipped,
            // not treated as a match.
            if (record.getDescription().equalsIgnoreCase("CT2")) {
                EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
                StoredEvent storedEvent = eventDatabase.getTileState(record.getId());
                if (storedEvent != null && storedEvent.getExtraDataOne().equals(String.valueOf(1))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected View inflateContent(View inflated) {
        // Requires a screen to be set already, since its title is read before any view is bound.
        setTitle(getScreen().getTitle());

        smokingPeriodRow = new QuestionRow(inflated, R.id.rl_quitHistoryQuestions_smokingPeriodInfo, R.id.imv_quitHistoryQuestions_smokingPeriod_arrow,
                R.id.txv_quitHistoryQuestions_smokingPeriod, R.id.txv_quitHistoryQuestions_smokingPeriod_answer);

        cigaretteRow = new QuestionRow(inflated, R.id.rl_quitHistoryQuestions_dailyCigaretteCountInfo, R.id.imv_quitHistoryQuestions_dialyCigaretteCount,
                R.id.txv_quitHistoryQuestions_cigcount, R.id.txv_quitHistoryQuestions_cigcount_answer);

        quitAttemptsRow = new QuestionRow(inflated, R.id.rl_quitHistoryQuestions_quitTriedCountInfo, R.id.imv_quitHistoryQuestions_quitTriedCount,
                R.id.txv_quitHistoryQuestions_quitTriedCount, R.id.txv_quitHistoryQuestions_quittriedcount_answer);

        quitMethodsRow = new QuestionRow(inflated, R.id.rl_quitHistoryQuestions_quitMethods, R.id.imv_quitHistoryQuestions_quitMethods,
                R.id.txv_quitHistoryQuestions_quitMethods, R.id.txv_quitHistoryQuestions_quitMethods_answer);

        doctorRow = new QuestionRow(inflated, R.id.rl_quitHistoryQuestions_spokenToDoctor, R.id.imv_quitHistoryQuestions_spokenToDoctor,
                R.id.txv_quitHistoryQuestions_spokenToDoctor, R.id.txv_quitHistoryQuestions_spokenToDoctor_answer);

        packPriceRow = new QuestionRow(inflated, R.id.rl_quitHistoryQuestions_packetprice, R.id.imv_quitHistoryQuestions_packetprice,
                R.id.txv_quitHistoryQuestions_packetprice, R.id.txv_quitHistoryQuestions_packetprice_answer);

        planHelper = new SharedPreferencesStore(getContext());

        // Labels must be loaded before the saved period answer is parsed, since that parsing
        // searches them.
        periodLabels = getActivity().getResources().getStringArray(R.array.quit_history_q1);

        answers = new QuitHistoryStore(QCApplication.getInstance());
        QuitHistoryAnswer qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer1");
        if (qhAnswer != null) {
            String answer = qhAnswer.getAnswer();
            if (!TextUtils.isEmpty(answer)) {
                // A label answer contains a space and is matched exactly against the first four
                // labels; if none matches, the index ends at 0 and the row shows as unanswered.
                if (answer.contains(" ")) {
                    for (int i = 0; i <= 3; i++) {
                        if (periodLabels[i].contentEquals(answer)) {
                            smokingPeriodIndex = i + 1;
                            break;
                        } else {
                            smokingPeriodIndex = 0;
                        }
                    }
                } else {
                    // An answer without a space is read as a number of 1 to 100 and placed in a
                    // bucket: 1 to 5 gives 1, 6 to 10 gives 2, 11 to 20 gives 3 and 21 to 100
                    // gives 4; 5 takes the first branch because it is checked first, and other
                    // numbers leave the index at 0.
                    int numPerDay = Integer.parseInt(answer);
                    if (numPerDay > 0 && numPerDay <= 100) {
                        if (numPerDay >= 1 && numPerDay <= 5) {
                            smokingPeriodIndex = 1;
                        } else if (numPerDay >= 5 && numPerDay <= 10) {
                            smokingPeriodIndex = 2;
                        } else if (numPerDay > 10 && numPerDay <= 20) {
                            smokingPeriodIndex = 3;
                        } else if (numPerDay > 20 && numPerDay <= 100) {
                            smokingPeriodIndex = 4;
                        }
                    }
                }
            } else {
                smokingPeriodIndex = 0;
            }
        }

        qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer2");
        if (qhAnswer != null) {

            // A stored 100 cannot be shown by the 1 to 99 picker, so it becomes 99 and that value
            // is written back to the store.
            if (Integer.parseInt(qhAnswer.getAnswer()) == 100) {
                cigarettesPerDay = Integer.parseInt(qhAnswer.getAnswer()) - 1;
                answers.updateById(new QuitHistoryAnswer(
                        "quitHistoryAnswer2",
                        getActivity().getResources().getString(R.string.qh_how_many_do_you_smoke_per_day),
                        String.valueOf(cigarettesPerDay)));
            } else {
                cigarettesPerDay = Integer.parseInt(qhAnswer.getAnswer());
            }
        }

        // Answers 3, 5 and 6 are parsed without a guard, so each stored text must be numeric.
        qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer3");
        if (qhAnswer != null) {
            quitAttemptIndex = Integer.parseInt(qhAnswer.getAnswer());
        } else {
            quitAttemptIndex = unsetValue;
        }

        qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer5");
        if (qhAnswer != null) {
            spokenToDoctor = Integer.parseInt(qhAnswer.getAnswer());
        } else {
            spokenToDoctor = unsetValue;
        }

        qhAnswer = (QuitHistoryAnswer) answers.findById("quitHistoryAnswer6");
        if (qhAnswer != null) {
            packPrice = (float) Double.parseDouble(qhAnswer.getAnswer());
        } else {
            packPrice = -1f;
        }

        // The methods row counts as answered only if at least one flag came back true; an
        // all-false array is stored as null instead.
        boolean hasSelection = false;
        boolean[] selected = loadSelectedMethods();
        for (boolean b : selected) {
            if (b) {
                hasSelection = true;
                break;
            }
        }

        selectedMethods = !hasSelection ? null : new MethodSelection(selected);

        // Runs last because it reads every field set above.
        refreshAnswerViews();

        return inflated;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a shown dialog from outliving the fragment's activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the quit history update each time the fragment pauses, passing the
        // cessionAidsTried labels; any exception is printed and swallowed so pausing continues.
        try {
            RESTUtil.startUpdateQuitHistory(WebServiceURLs.UpdatePerson.url, WebServiceURLs.UpdatePerson.method,
                    getActivity().getResources().getStringArray(R.array.cessionAidsTried), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects any edit that would leave the field outside the amount format by putting back the
     * text and cursor captured just before the edit.
     */
    private class AmountTextWatcher implements TextWatcher {

        /**
         * Up to five whole digits and up to two decimals after a dot (or a comma in the other
         * pattern); every part is optional, so "", ".", "12." and "12345.67" all match while
         * "123456" and "1.234" do not.
         */
        private final Pattern decimalPattern = Pattern.compile("\\d{0,5}(\\.\\d{0,2})?");
        private final Pattern commaPattern = Pattern.compile("\\d{0,5}(,\\d{0,2})?");
        private final EditText input;
        /**
         * Snapshot taken in beforeTextChanged; it is not updated during a restore, so it keeps the
         * last accepted text.
         */
        private String previousText;
        private int previousCursor;
        private boolean restoringText;

        AmountTextWatcher(EditText input) {
            this.input = input;
            previousText = "";
            previousCursor = 0;
            restoringText = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // intentionally empty
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // During a restore the setText call re-enters the watcher, and skipping the snapshot
            // there keeps the accepted text from being overwritten.
            if (!restoringText) {
                previousText = s.toString();
                //noinspection ConstantConditions
                previousCursor = input.getSelectionStart();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!restoringText) {
                Matcher dPattern = decimalPattern.matcher(s);
                Matcher cPattern = commaPattern.matcher(s);
                // For example typing a third decimal turns "12.34" into "12.345", which matches
                // neither pattern, so "12.34" and the cursor position from before are put back.
                if (!dPattern.matches() && !cPattern.matches()) {
                    restoringText = true;
                    input.setText(previousText);
                    input.setSelection(previousCursor);
                }
            } else {
                // This branch handles the callback caused by the restoring setText and clears the
                // flag so the next real edit is checked again.
                restoringText = false;
            }
        }
    }

    /**
     * Seven flags in cessionAidsAll order; option2 is always false because the dialog list has no
     * item for that position, so only the other six can be chosen.
     */
    private class MethodSelection {
        boolean option0;
        boolean option1;
        final boolean option2;
        boolean option3;
        boolean option4;
        boolean option5;
        boolean option6;

        /**
         * Reads indexes 0 to 6 of the array, so it needs at least seven entries; options[2] is
         * ignored.
         */
        MethodSelection(boolean[] options) {
            option0 = options[0];
            option1 = options[1];
            option2 = false;
            option3 = options[3];
            option4 = options[4];
            option5 = options[5];
            option6 = options[6];
        }

        /**
         * Copies every flag except option2, and gives all of them false when there is nothing to
         * copy; option6 is set after the branch, covering both cases in one line.
         */
        MethodSelection(MethodSelection extant) {
            if (extant == null) {
                option0 = false;
                option1 = false;
                option2 = false;
                option3 = false;
                option4 = false;
                option5 = false;
            } else {
                option0 = extant.option0;
                option1 = extant.option1;
                option2 = false;
                option3 = extant.option3;
                option4 = extant.option4;
                option5 = extant.option5;
            }
            option6 = (extant != null && extant.option6);
        }

        /**
         * Translates a dialog list position into a flag: 0 and 1 map directly, while 2 to 5 skip
         * over option2 to reach option3 to option6; a position of 6 passes the range check but
         * matches no case and changes nothing.
         */
        void setOption(int which, boolean checked) {
            if (which < 0 || which > 6) {
                return;
            }
            switch (which) {
                case 0: {
                    option0 = checked;
                    break;
                }
                case 1: {
                    option1 = checked;
                    break;
                }
                case 2: {
                    option3 = checked;
                    break;
                }
                case 3: {
                    option4 = checked;
                    break;
                }
                case 4: {
                    option5 = checked;
                    break;
                }
                case 5: {
                    option6 = checked;
                    break;
                }
            }
        }

        /**
         * Full seven-flag array in cessionAidsAll order, used to build the saved comma-separated
         * answer.
         */
        boolean[] getSelections() {
            return new boolean[]{option0, option1, option2, option3, option4, option5, option6};
        }

        /**
         * Six flags in dialog list order, without option2, so position n matches item n of
         * cessionAidsTried.
         */
        boolean[] getSelectionsForSaving() {
            return new boolean[]{option0, option1, option3, option4, option5, option6};
        }

        /**
         * Returns null when nothing is selected, the quit_method_selected text naming the method
         * when exactly one is, and the more_than_1_method text as soon as a second selected
         * position is found.
         */
        String describeSelections() {
            String str = null;
            String[] values = getContext().getResources().getStringArray(R.array.cessionAidsAll);
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if ((i == 0 && option0) || (i == 1 && option1) || (i == 3 && option3)
                            || (i == 4 && option4) || (i == 5 && option5) || (i == 6 && option6)) {
                        if (str == null) {
                            str = getResources().getString(R.string.quit_method_selected, values[i]);
                        } else {
                            str = getResources().getString(R.string.more_than_1_method);
                        }
                    }
                }
            }
            return str;
        }

        /**
         * option2 is left out because it can never be true.
         */
        boolean hasSelection() {
            return option0 || option1 || option3 || option4 || option5 || option6;
        }
    }
}
