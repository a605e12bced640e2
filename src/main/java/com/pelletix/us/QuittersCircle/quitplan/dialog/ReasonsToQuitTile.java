/*
 * Lets the user pick up to three reasons to quit, shows each pick as a radio image, and saves
 * changes to preferences and the server. inflateContent loads the stored picks into
 * reasonSelection, which stays null when none are set, and wires the three reason rows to onClick.
 * onClick opens showReasonsDialog only when online. The dialog edits a copy of reasonSelection. On
 * Done it stores the copy, updates the images, posts the person update, messages the inner circle
 * about newly picked reasons and logs an analytics event. prefs, reasonSelection and the image
 * views are fields set in inflateContent, so it must run before any click.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;

import java.util.Arrays;

/**
 * Overrides inflateContent without calling bindContent, so the base tile's content binding is not
 * done for this tile.
 */
public class ReasonsToQuitTile extends BaseTileFragment implements
        View.OnClickListener {

    private SharedPreferencesStore prefs;
    private ReasonSelection reasonSelection;
    private ImageView reasonImage1, reasonImage2, reasonImage3;
    private AlertDialog dialog;
    /**
     * Checks made in the current dialog only; it is reset to all false each time the dialog opens,
     * so an item the user never touches stays false here even if it was stored as picked.
     */
    private boolean[] selectedReasons;


    /**
     * Sends one inner-circle message per true entry in diff, using a different string for each
     * index 0 to 2 filled with the current person's first name; diff needs at least three entries.
     */
    private void postReasonEvents(final boolean[] diff) {
        Person person = PersonManager.getInstance().getCurrentPerson();
        for (int i = 0; i < 3; i++) {
            if (diff[i]) {
                if (i == 0)
                    AppUtils.getInstance().sendMessage(getString(R.string.post_on_refrigerator_event, person.getFirstName()), "No");
                else if (i == 1)
                    AppUtils.getInstance().sendMessage(getString(R.string.post_in_car_event, person.getFirstName()), "No");
                else if (i == 2)
                    AppUtils.getInstance().sendMessage(getString(R.string.post_on_nightstand_event, person.getFirstName()), "No");
            }
        }
    }

    /**
     * Reads only the first three entries, so the four-entry all-false array from inflateContent
     * also works; picked reasons show radio_buttons_click, the others radio_buttons.
     */
    private void updateReasonImages(boolean[] selections) {
        reasonImage1.setImageDrawable(selections[0] ? ContextCompat.getDrawable(getContext(), R.drawable.radio_buttons_click) :
                ContextCompat.getDrawable(getContext(), R.drawable.radio_buttons));
        reasonImage2.setImageDrawable(selections[1] ? ContextCompat.getDrawable(getContext(), R.drawable.radio_buttons_click) :
                ContextCompat.getDrawable(getContext(), R.drawable.radio_buttons));
        reasonImage3.setImageDrawable(selections[2] ? ContextCompat.getDrawable(getContext(), R.drawable.radio_buttons_click) :
                ContextCompat.getDrawable(getContext(), R.drawable.radio_buttons));
    }

    private void showReasonsDialog() {
        // Snapshot of the stored picks before editing, compared on Done to find reasons that are
        // newly picked.
        final boolean[] oldSelections = prefs.getQuitReasons();
        selectedReasons = new boolean[3];
        Arrays.fill(selectedReasons, Boolean.FALSE);
        // The dialog edits a copy, so Cancel leaves reasonSelection unchanged; a null
        // reasonSelection gives a copy with all three flags false.
        final ReasonSelection selection = new ReasonSelection(reasonSelection);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setTitle(R.string.reasons_to_quit);
        // Items come from the quit_reasons array and start checked from the copy; each toggle
        // updates both the copy and selectedReasons.
        alertDialogBuilder.setMultiChoiceItems(R.array.quit_reasons, selection.getSelected(), new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedReasons[which] = isChecked;
                selection.setReason(which, isChecked);
            }
        });

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string._done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        boolean[] diff = new boolean[3];
                        Arrays.fill(diff, Boolean.FALSE);
                        // Done adopts the edited copy as the current selection; the copy is never
                        // null, so the null check below always passes.
                        reasonSelection = selection;
                        prefs.setQuitReasonsCode(1);

                        if (reasonSelection != null) {
                            prefs.setQuitReasons(reasonSelection.getSelected());
                        }

                        updateReasonImages(reasonSelection.getSelected());

                        // A new store reads back the picks just saved; when every stored pick is
                        // true, the completion reminder is cancelled.
                        boolean allSelected = true;
                        for (boolean b : new SharedPreferencesStore(QCApplication.getInstance()).getQuitReasons())
                            if (!b) {
                                allSelected = false;
                                break;
                            }
                        if (allSelected) {
                            AppSyncManager.cancelCompletionReminder();
                        }

                        try {
                            // Any failure of the person update is printed and swallowed, so the
                            // rest of Done still runs.
                            RESTUtil.startUpdateQuitReasons(WebServiceURLs.UpdatePerson.url, WebServiceURLs.UpdatePerson.method,
                                    getActivity().getResources().getStringArray(R.array.quit_reasons), getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A reason counts as new only if it was checked in this dialog and was not
                        // stored before. Example: stored {true,false,false} and the user checks
                        // item 1 only, giving diff {false,true,false}. An item already stored and
                        // left untouched stays false in selectedReasons, so it sends no message.
                        for (int i = 0; i < 3; i++) {
                            diff[i] = !(selectedReasons[i] == oldSelections[i]) && selectedReasons[i];
                        }
                        postReasonEvents(diff);

                        String[] reasons = getResources().getStringArray(R.array.quit_reasons);
                        boolean[] rSelection = reasonSelection.getSelected();
                        // Builds a label from every picked reason, not only the new ones, for
                        // example "Reason A, B Done"; with nothing picked it becomes "Reason
                        // Done".
                        StringBuilder selectedReasons = new StringBuilder("Reason ");
                        try {
                            // An index past the three-entry selection throws
                            // ArrayIndexOutOfBoundsException, which the catch swallows, so no
                            // analytics event is sent in that case.
                            for (int i = 0; i < reasons.length; i++) {
                                if (rSelection[i])
                                    selectedReasons.append(reasons[i]).append(", ");
                            }
                            // Drops the trailing ", " left by the last appended reason, if any.
                            if (selectedReasons.toString().endsWith(", "))
                                selectedReasons = new StringBuilder(selectedReasons.substring(0, selectedReasons.length() - 2));
                            selectedReasons.append(" Done");
                            GAUtil.getInstance(getContext()).sendEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                    selectedReasons.toString());
                            GAUtil.getInstance(getContext()).sendInternalEvent(Category.QUIT_HISTORY, Action.QUIT_PLAN_ACTIVITY,
                                    selectedReasons.toString(), screenName);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // ignored
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.cancel, null);

        dialog = alertDialogBuilder.create();
        // Touches outside do not close the dialog, so it ends through Done, Cancel, the back key
        // or the dismiss in onDestroy.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected View inflateContent(View p) {
        setTitle(getString(R.string.what_are_your_top_reasons_to_quit));

        // Reasons
        LinearLayout reason_layout1 = (LinearLayout) p.findViewById(R.id.ll_reason1);
        LinearLayout reason_layout2 = (LinearLayout) p.findViewById(R.id.ll_reason2);
        LinearLayout reason_layout3 = (LinearLayout) p.findViewById(R.id.ll_reason3);

        reasonImage1 = (ImageView) p.findViewById(R.id.reason1Image);
        reasonImage2 = (ImageView) p.findViewById(R.id.reason2Image);
        reasonImage3 = (ImageView) p.findViewById(R.id.reason3Image);

        reason_layout1.setOnClickListener(this);
        reason_layout2.setOnClickListener(this);
        reason_layout3.setOnClickListener(this);

        prefs = new SharedPreferencesStore(getContext());
        boolean[] quitReasons = prefs.getQuitReasons();
        boolean hasReasons = false;
        // Any stored true pick sets hasReasons; with none, reasonSelection stays null and every
        // image shows as unpicked.
        for (boolean selected : quitReasons) {
            if (selected) {
                hasReasons = true;
                break;
            }
        }
        reasonSelection = (hasReasons) ? new ReasonSelection(quitReasons) : null;
        updateReasonImages(reasonSelection == null ? new boolean[]{false, false, false, false} : reasonSelection.getSelected());

        return p;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtMilestoneHeader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tile_reasons_to_quit;
    }

    @Override
    public void onClick(View v) {
        // When offline, the network error dialog is shown instead and the reasons cannot be
        // edited.
        if (QCApplication.getInstance().isNetworkConnected()) {
            showReasonsDialog();
        } else
            NetworkUtility.showNetworkErrorDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before the fragment is destroyed, so it does not
        // outlive the activity window it was shown in.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Holds three reason flags. The array constructor needs at least three entries, and the copy
     * constructor treats null as all false.
     */
    private class ReasonSelection {
        boolean reason1Selected;
        boolean reason2Selected;
        boolean reason3Selected;

        ReasonSelection(boolean[] reasons) {
            reason1Selected = reasons[0];
            reason2Selected = reasons[1];
            reason3Selected = reasons[2];
        }

        ReasonSelection(ReasonSelection selection) {
            reason1Selected = (selection == null) ? false : selection.reason1Selected;
            reason2Selected = (selection == null) ? false : selection.reason2Selected;
            reason3Selected = (selection == null) ? false : selection.reason3Selected;
        }

        /**
         * Indexes outside 0 to 2 are ignored.
         */
        void setReason(int which, boolean isChecked) {
            if (which >= 0 && which <= 2) {
                switch (which) {
                    case 0:
                        reason1Selected = isChecked;
                        break;
                    case 1:
                        reason2Selected = isChecked;
                        break;
                    case 2:
                        reason3Selected = isChecked;
                        break;

                }
            }
        }

        /**
         * Returns a new array on each call, so callers cannot change the flags through it.
         */
        boolean[] getSelected() {
            return new boolean[]{reason1Selected, reason2Selected, reason3Selected};
        }
    }
}
