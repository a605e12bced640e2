/*
 * Shows a date picker dialog whose start date, limits and callbacks come from newInstance. The
 * listeners live in fields, not in the arguments bundle, so only an instance made by newInstance
 * has them. OK reads the picker's date, passes it to the date listener and dismisses the fragment.
 * Cancel hands the dialog to the cancel listener.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelletix.us.QuittersCircle.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

	private DialogInterface.OnCancelListener cancelListener;
	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * The framework needs an empty constructor to recreate the fragment, and a copy made that way
	 * has null listeners.
	 */
	public DatePickerFragment() {

	}

	/**
	 * Takes the date listener, the cancel listener and the arguments bundle that onCreateDialog
	 * reads; either listener may be null.
	 */
	public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener dateSetListener, DialogInterface.OnCancelListener cancelListener, Bundle args) {

		DatePickerFragment datePickerFragment = new DatePickerFragment();
		datePickerFragment.cancelListener = cancelListener;
		datePickerFragment.dateSetListener = dateSetListener;
		datePickerFragment.setArguments(args);

		return datePickerFragment;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();

		// A 0 or missing value keeps the current date taken from Calendar.getInstance().
		Long setTimeMillis = getArguments().getLong("com.pelletix.us.QuittersCircleDATE_SET", 0);

		if (setTimeMillis != 0) {
			c.setTimeInMillis(setTimeMillis);
		}

		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, which is the same base DatePickerDialog expects.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// No listener is passed here because the positive button set below reads and reports the
		// date itself.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), null, year, month, day);

		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePickerDialog dialogView = ((DatePickerDialog) dialog);
				// Clearing focus first makes the picker take in any value that is still being
				// edited before it is read.
				dialogView.getDatePicker().clearFocus();
				int year = dialogView.getDatePicker().getYear();
				int month = dialogView.getDatePicker().getMonth();
				int day = dialogView.getDatePicker().getDayOfMonth();

				if (dateSetListener != null) {
					dateSetListener.onDateSet(dialogView.getDatePicker(), year, month, day);
				}

				dismiss();
			}
		});

		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cancelListener != null) {
					cancelListener.onCancel(dialog);
				}
			}
		});

		// Limits apply only when the MIN_MAX flag is set. Type 0 sets the minimum, type 1 the
		// maximum, and type 2 (also used when the type is missing) sets both; any other value sets
		// none.
		if (getArguments().getBoolean("com.pelletix.us.QuittersCircle.MIN_MAX", false)) {
			int type = getArguments().getInt("com.pelletix.us.QuittersCircle.DATE_TYPE", 2);
			switch (type) {
				case 0:
					// A missing date key reads as 0.
					datePickerDialog.getDatePicker().setMinDate(getArguments().getLong("com.pelletix.us.QuittersCircle.MIN_DATE"));
					break;
				case 1:
					datePickerDialog.getDatePicker().setMaxDate(getArguments().getLong("com.pelletix.us.QuittersCircle.MAX_DATE"));
					break;
				case 2:
					datePickerDialog.getDatePicker().setMinDate(getArguments().getLong("com.pelletix.us.QuittersCircle.MIN_DATE"));
					datePickerDialog.getDatePicker().setMaxDate(getArguments().getLong("com.pelletix.us.QuittersCircle.MAX_DATE"));
					break;
				default:
					break;
			}
		}

		return datePickerDialog;
	}
}
