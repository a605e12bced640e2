/*
 * Shows a doctor's appointment milestone tile with Yes and No buttons. The appointment due date
 * comes from the DoctorsAppointment milestone, read when the fragment is constructed. For the
 * DOC1_MT2 tile, the title states how far the appointment lies from today, and the header date
 * comes from the stored tile state, which is kept in line with the appointment date. Other tiles
 * show the screen title and today's date. Each button carries its action target in its tag, and a
 * click hands that target to the listener; Yes on DOC1_MT2 first updates the milestone.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT2Screen;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DoctorAppointmentFragment extends TileFragment<MT2Screen> implements View.OnClickListener {
    /**
     * Read once, when the fragment object is created, and may be null.
     */
    private final MilestoneEvent doctorsAppointment = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
    /**
     * Stays 0 when there is no milestone, so later date maths then runs against the epoch.
     */
    private long appointmentDate = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_m2;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtMilestoneHeader;
    }

    /**
     * Buckets a positive day count with truncating division, e.g. 1 gives "1 day", 10 gives 10/7 =
     * "1 week", 29 gives 29/7 = 4 weeks, 45 gives 45/30 = 1 month, 400 gives 400/365 = 1 year and
     * 800 gives 2 years; the caller never passes 0 or a negative count.
     */
    private static String formatElapsedDays(int days, Context context) {
        if (days == 1) {
            return days + " " + context.getResources().getString(R.string.date_util_unit_day);
        } else if (days <= 6) {
            return days + " " + context.getResources().getString(R.string.date_util_unit_days);
        } else if (days <= 13) {
            return (days / 7) + " " + context.getResources().getString(R.string.date_util_unit_week);
        } else if (days <= 29) {
            return (days / 7) + " " + context.getResources().getString(R.string.date_util_unit_weeks);
        } else if (days <= 59) {
            return (days / 30) + " " + context.getResources().getString(R.string.date_util_unit_month);
        } else if (days <= 364) {
            return (days / 30) + " " + context.getResources().getString(R.string.date_util_unit_months);
        } else if (days <= 729) {
            return (days/365) + " " + context.getResources().getString(R.string.date_util_unit_year);
        } else if (days <= 729) {
            return null;
        } else {
            return (days/365) + " " + context.getResources().getString(R.string.date_util_unit_years);
        }
    }

    private void showAppointmentStatus() {
        String headerText;
        long now = DateUtils.startOfDay(DateUtils.getNowMillis());
        long appointment = DateUtils.startOfDay(appointmentDate);
        // Both times are first moved to the start of their day, so dividing by 86400000 ms and
        // rounding gives whole days, even when a day is shorter or longer than 24 hours.
        // A positive value means the appointment is in the past, and 0 means today.
        int days = (int) Math.round((now - appointment) / 86400000.0);

        if (days == 0) {
            headerText = getResources().getString(R.string.doctor_appointment_today);
        } else if (days > 0) {
            // A future appointment gives a negative count, so it is negated first, e.g. three days
            // ahead gives -3 and formatElapsedDays(3) yields "3 days".
            headerText = getString(R.string.days_ago_appointment, formatElapsedDays(days, getContext()));
        } else {
            headerText = getString(R.string.days_after_appointment, formatElapsedDays(-days, getContext()));
        }

        setTitle(headerText);
    }

    @Override
    protected View inflateContent(View view) {
        if (doctorsAppointment != null) {
            appointmentDate = doctorsAppointment.getDueDate();
        }

        // Only DOC1_MT2 gets the relative title; other tile names keep the screen title.
        if (getRecord().getName().contentEquals("DOC1_MT2")) {
            showAppointmentStatus();
        } else {
            setTitle(getScreen().getTitle());
        }

        TextView headerDate = (TextView) view.findViewById(R.id.mHeaderDate);
        // Defaults to now and is replaced only for DOC1_MT2 when a stored tile state exists with
        // "1" as its first extra data.
        Date headerDateText = new Date();


        if (getRecord().getName().contentEquals("DOC1_MT2")) {

            EventDatabase  eventDatabase = new EventDatabase(QCApplication.getInstance());

            StoredEvent choseOption = eventDatabase.getTileState(getRecord().getId());
            if (choseOption != null && choseOption.getExtraDataOne().equalsIgnoreCase(String.valueOf(1))) {
                // A start date of 0 counts as unset, so it is filled with the appointment date and
                // saved and broadcast.
                if (choseOption.getStartDate() == 0) {
                    choseOption.setStartDate(appointmentDate);
                    QuitPlanTriggers.saveAndBroadcast(choseOption);
                }

                // Once the appointment time has passed, the stored start date is re-synced if it
                // differs. Right after the fill above the two values match, so one call saves at
                // most once.
                if (Calendar.getInstance().getTimeInMillis() > appointmentDate && choseOption.getStartDate() != appointmentDate) {
                    choseOption.setStartDate(appointmentDate);
                    QuitPlanTriggers.saveAndBroadcast(choseOption);
                }
                headerDateText = new Date(choseOption.getStartDate());
            }
        }
        // Locale.US keeps the month abbreviation in English on any device locale, giving text such
        // as "Mar 05".
        SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.US);
        String dateText = format.format(headerDateText);

        headerDate.setText(dateText);

        Button yesButton = (Button) view.findViewById(R.id.btnYes);
        Button noButton = (Button) view.findViewById(R.id.btnNo);

        yesButton.setText(getScreen().getPositiveAction().getTitle());
        // The tag keeps the action's target string, which onClick reads back and hands to the
        // listener.
        yesButton.setTag(getScreen().getPositiveAction().getTarget());

        noButton.setText(getScreen().getNegativeAction().getTitle());
        noButton.setTag(getScreen().getNegativeAction().getTarget());

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        //Setup share
        resetShareState();

        return view;
    }

    @Override
    public void onClick(View v) {

        // The network is checked before either button; offline, the listener is never told.
        if (QCApplication.getInstance().isNetworkConnected()) {
            String tag = null;
            switch (v.getId()) {
                case R.id.btnNo:
                    tag = (String) v.getTag();
                    // An empty target or a missing listener ends the click without effect.
                    if (!TextUtils.isEmpty(tag) && getListener() != null) {
                        getListener().onItemUpdated(getRecord(), tag);
                    }
                    break;
                case R.id.btnYes:
                    if (getRecord().getName().contentEquals("DOC1_MT2")) {
                        // The milestone is updated with appointmentDate, which is still 0 if no
                        // DoctorsAppointment milestone was found.
                        AppUtils.getInstance().updateMilestone(QCApplication.getInstance(), appointmentDate, getRecord().getName(), new MilestoneEvent());
                    }

                    tag = (String) v.getTag();
                    if (!TextUtils.isEmpty(tag) && getListener() != null) {
                        getListener().onItemUpdated(getRecord(), tag);
                    }
                    break;
            }
        } else {
            NetworkUtility.showNetworkErrorDialog(getContext());
        }
    }

}
