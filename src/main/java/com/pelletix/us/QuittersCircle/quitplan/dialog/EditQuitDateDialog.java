/*
 * Shows the current quit date in a dialog, lets the user pick a new one, then saves it and updates
 * the dependent plan tiles. bindContent wires the date, save and close buttons and calls
 * loadQuitDate, which fills the button text and selectedQuitDate from the stored goal end date or
 * the latest QuitDate milestone. The date button opens a picker whose callback records the chosen
 * year, month, day and millis. The save button compares that date with the stored one and either
 * closes, asks for confirmation or saves. Saving dismisses the dialog, updates the milestone and
 * preferences, updates or broadcasts the plan change, and reschedules the accomplishment trigger.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.pfizerdefaultmodule.fragment.AlertDialogFragment;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanListener;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.controller.AccomplishmentTrigger;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;

import java.util.ArrayList;
import java.util.Calendar;

public class EditQuitDateDialog extends BaseDialogFragment implements View.OnClickListener {
    private Button editQuitDateButton;
    private QuitPlanListener planListener;
    /**
     * A value of -1 in year, month or day means the picker has not produced an accepted date in
     * this dialog, and updateQuitPlan checks all three before scheduling anything.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;
    /**
     * Quit date in millis that the save button compares and that saveQuitDateToStore stores; it
     * stays 0 if neither loadQuitDate nor the picker sets it.
     */
    private long selectedQuitDate;
    /**
     * Carries the sent time that saveQuitDateToStore passes to updateMilestone; loadQuitDate sets
     * it, where a local of the same name holds the database result instead.
     */
    private final MilestoneEvent milestoneEvent = new MilestoneEvent();


    /**
     * Uses a style with no title bar and stores the title under the "title" argument key.
     */
    public static EditQuitDateDialog newInstance(String title) {
        EditQuitDateDialog dialog = new EditQuitDateDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A stored goal end date (the default is -1) wins over the latest milestone. If neither exists, the
     * button text and selectedQuitDate stay unchanged.
     */
    private void loadQuitDate() {
        // Latest QuitDate milestone for the current person, or null when none is stored.
        final MilestoneEvent milestoneEvent = new EventDatabase(getActivity()).getLatestMilestone(MilestoneType.QuitDate, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        if (SharedPreferencesStore.getQuitGoalEndDate() != -1) {
            editQuitDateButton.setText(DateUtils.formatDisplayDate(SharedPreferencesStore.getQuitGoalEndDate()));
            selectedQuitDate =  SharedPreferencesStore.getQuitGoalEndDate();
        } else if (milestoneEvent != null){
            editQuitDateButton.setText(DateUtils.formatDisplayDate(milestoneEvent.getDueDate()));
            selectedQuitDate =  milestoneEvent.getDueDate();
        }
            // This runs whichever source supplied the date. The milestone's sent time is copied,
            // or its created timestamp when the sent time is 0; for example sentTime 0 and created
            // 1000 gives 1000, which is also saved as the initial quit-date-set time.
            if(milestoneEvent!= null){
                // Setting previous entered date
                this.milestoneEvent.setSentTime(milestoneEvent.getSentTime()==0?milestoneEvent.getCreatedTimestamp():milestoneEvent.getSentTime());

                SharedPreferencesStore.setInitialQuitDateSetOn(this.milestoneEvent.getSentTime());
            }
            // Without a stored milestone, sentTime is the current device time.
            else{
                this.milestoneEvent.setSentTime(System.currentTimeMillis());
            }

    }

    /**
     * Saves the quit date when the network is available.
     */
    private void saveQuitDate() {
        // Offline, only the network error dialog is shown: this dialog stays open and nothing is
        // written. Online, the dialog closes first, then the store, the dependent tiles and the
        // trigger are updated in that order.
        if (QCApplication.getInstance().isNetworkConnected()) {
            getDialog().dismiss();
            saveQuitDateToStore();
            updateCheckpoints();
            updateQuitPlan();
        } else
            NetworkUtility.showNetworkErrorDialog(getContext());
    }

    private void updateQuitPlan() {
        // If the picker was never used, no trigger runs. Any earlier alarm is cancelled before the new one is set.
        if ((selectedDay != -1) && (selectedMonth != -1) && (selectedYear != -1)) {
            // Month is zero-based, as delivered by the DatePicker callback.
            AccomplishmentTrigger accomplishmentTrigger = new AccomplishmentTrigger(QCApplication.getInstance(),
                    selectedYear, selectedMonth, selectedDay);
            accomplishmentTrigger.cancel();
            accomplishmentTrigger.schedule();
        }

    }

    private void confirmResetDate() {
        // Confirm saves and then refreshes the quit-date tile through the listener; cancel does
        // nothing, leaving this dialog open with the picked date.
        AlertDialogFragment.ConfirmListener listener = new AlertDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                saveQuitDate();
                refreshQuitPlan();
            }

            @Override
            public void onCancel() {

            }
        };
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setConfirmListener(listener);
        alertDialogFragment.setTitle(getResources().getString(R.string.confirm_reset_quit_date));
        alertDialogFragment.setMessage(getResources().getString(R.string.confirm_your_new_quit_date));
        alertDialogFragment.show(getChildFragmentManager(), getClass().getSimpleName() + ":"
                + listener.getClass().getSimpleName());
    }

    /**
     * Refresh quit plan tile if a plan listener is set
     */
    private void refreshQuitPlan(){
        // Without a plan listener nothing is refreshed; with one, tile SQD_MT1 is re-read and its
        // content, parsed as a PlanTile, is passed to onDetailsChanged.
        if (planListener!=null) {
            Record quitDateTile = new AssetDao(getContext()).findByName("SQD_MT1");
            if(quitDateTile!=null && quitDateTile.getContent()!=null){
                planListener.onDetailsChanged(quitDateTile.contentAs(PlanTile.class));
            }
        }
    }

    private void showDatePicker() {

        Bundle bundle = new Bundle();
        // The picker is limited to the range given by DateUtils.getRelativeDateMillis(1) and (2),
        // and it starts from the stored goal end date.
        bundle.putBoolean("com.pelletix.us.QuittersCircle.MIN_MAX", true);
        bundle.putLong("com.pelletix.us.QuittersCircle.MIN_DATE", DateUtils.getRelativeDateMillis(1));
        bundle.putLong("com.pelletix.us.QuittersCircle.MAX_DATE", DateUtils.getRelativeDateMillis(2));
        bundle.putLong("com.pelletix.us.QuittersCircleDATE_SET", (Long) SharedPreferencesStore.getQuitGoalEndDate());

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // A date outside isDateInValidRange only shows a toast; the button text and the
                // selected fields keep their earlier values.
                if (DateUtils.isDateInValidRange(year, monthOfYear, dayOfMonth)) {
                    // Calendar.getInstance starts at the current moment and set changes only year,
                    // month and day, so the stored millis keep the current time of day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    editQuitDateButton.setText(DateUtils.formatDisplayDate(calendar.getTimeInMillis()));
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;
                    selectedQuitDate = calendar.getTimeInMillis();
                } else {
                    Toast.makeText(getActivity(), R.string.select_date_within_time_frame, Toast.LENGTH_SHORT).show();
                }
            }
        };
        DatePickerFragment datePicker = DatePickerFragment.newInstance(dateSetListener, null, bundle);
        datePicker.show(getChildFragmentManager(), getClass().getSimpleName());
    }


    @Override
    public int getLayoutId() {
        return R.layout.edit_quit_date;
    }

    @Override
    public View bindContent(View view) {

        editQuitDateButton = (Button) view.findViewById(R.id.btnEditQuitDate);
        ImageView imgCloseButton = (ImageView) view.findViewById(R.id.imgCloseButton);
        Button btnReSave = (Button) view.findViewById(R.id.btnSave);
        editQuitDateButton.setOnClickListener(this);
        imgCloseButton.setOnClickListener(this);
        btnReSave.setOnClickListener(this);
        // Must run after editQuitDateButton is assigned, because loadQuitDate sets its text.
        loadQuitDate();

        return view;
    }

    public void setPlanListener(QuitPlanListener planListener) {
        this.planListener = planListener;
    }

    private void saveQuitDateToStore() {
        final QCApplication qcApplication = QCApplication.getInstance();
        // SQD_MT1 is the quit-date tile that refreshQuitPlan and updateCheckpoints read as well.
        // The lets-do-it flag is reset to 0 after the milestone update.
        AppUtils.getInstance().updateMilestone(qcApplication, selectedQuitDate,"SQD_MT1",milestoneEvent);
        SharedPreferencesStore.setLetsDoItTapped(0);
        // broadcast that the quit date changed
        android.support.v4.content.LocalBroadcastManager.getInstance(QCApplication.getInstance()).sendBroadcastSync(new Intent("com.pelletix.us.QuittersCircle.quitplan.quitdate.changed"));
    }


    private void updateCheckpoints() {
        Record quitDateTile = new AssetDao(getContext()).findByName("SQD_MT1");
        // Nothing happens unless tile SQD_MT1 exists, has content and lists dependent tile ids.
        if(quitDateTile!=null && quitDateTile.getContent()!=null && quitDateTile.contentAs(PlanTile.class).getDependentTileIds()!=null){
            ArrayList<Record> tiles= TriggerManager.getInstance().loadTiles(quitDateTile.contentAs(PlanTile.class).getDependentTileIds());
            if (planListener!=null) {
                // With a listener, every dependent tile whose description is CT2 (case ignored) is
                // passed to onItemUpdated by name, then onLoaded runs once even if no tile
                // matched.
                for (Record record:tiles) {
                    if(record.getDescription().equalsIgnoreCase("CT2")) {
                        planListener.onItemUpdated(quitDateTile, record.getName());
                    }
                }
                planListener.onLoaded();
            } else {
                // Without a listener, each CT2 tile is saved as the current tile, and the plan
                // broadcast goes out only when the selected date is not in the past.
                for (Record record:tiles) {
                    if(record.getDescription().equalsIgnoreCase("CT2")) {
                        TriggerManager.getInstance().saveCurrentTile(record.getId());
                    }
                }
                // broadcast the quit plan change unless the new quit date is in the past
                if(!DateUtils.isInPast(selectedQuitDate))
                    android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditQuitDate:
                // The picker opens only while the network is connected.
                if (QCApplication.getInstance().isNetworkConnected()) {
                    showDatePicker();
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;
            case R.id.btnSave:
                // A date on the same calendar day as the stored goal end date just closes the
                // dialog. A stored date (not -1) requires confirmation before it is overwritten,
                // and with no stored date the new one is saved directly.
                if( com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(selectedQuitDate,SharedPreferencesStore.getQuitGoalEndDate())) {
                    // if date is not changed, just close
                    getDialog().dismiss();
                } else if ((SharedPreferencesStore.getQuitGoalEndDate() != -1)) {
                    confirmResetDate();
                } else {
                    saveQuitDate();
                }
                break;
            case R.id.imgCloseButton:
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }
}
