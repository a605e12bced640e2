/*
 * Shows a number picker inside an alert dialog. It is configured through chained setters, and
 * build must validate it before it is shown. build checks the range and both listeners, then sets
 * a flag. onCreateDialog refuses to create the dialog without that flag. It then copies the range,
 * the current value and the value-change listener into the picker, and wires the OK button to the
 * positive listener. All configuration lives only in fields.
 */
package com.pelletix.questionnaire.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.pelletix.questionnaire.R;

public class CustomNumberPickerDialog extends DialogFragment {

    private int mMaxValue;
    private int mMinValue;
    private int mCurrentValue;

    private NumberPicker.OnValueChangeListener mOnValueChangeListener;
    private DialogInterface.OnClickListener mPositiveClickListener;

    /**
     * Set only by build and never cleared, so setter calls made after build are not checked again
     * unless build runs again.
     */
    private boolean built;

    public CustomNumberPickerDialog build() {
        // Equal bounds pass, giving a one-value picker, e.g. min 5 and max 5.
        if (mMinValue > mMaxValue) {
            throw new IllegalArgumentException("Minimum value on picker cannot be greater than " +
                    "maximum value");
        }

        if (mOnValueChangeListener == null) {
            throw new IllegalArgumentException("Must provide onValueChangeListener");
        }

        if (mPositiveClickListener == null) {
            throw new IllegalArgumentException("Must provide onPositiveClickListener");
        }

        built = true;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system makes again, after a rotation or a restart, has none of the
        // values or listeners that build checked, so it closes instead of showing.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.number_picker_layout, null);

        // Checked when the dialog is created, so a missing build call fails then rather than at
        // the show call.
        if (!built) {
            throw new IllegalArgumentException("Must call build method before show");
        }

        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(mMinValue);
        numberPicker.setMaxValue(mMaxValue);
        numberPicker.setValue(mCurrentValue);
        if (mOnValueChangeListener != null) {
            // The value-change listener fires while the user scrolls, before OK. OK only calls the
            // positive listener, which must read whatever the caller kept from those changes.
            numberPicker.setOnValueChangedListener(mOnValueChangeListener);
        }

        // Only a positive button is added. Closing the dialog any other way skips the positive
        // listener, though value changes already reported stay reported.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pick_number)
                .setView(view)
                .setPositiveButton(android.R.string.ok, mPositiveClickListener)
                .create();
    }

    /**
     * Setters only store values and return this for chaining; they take effect the next time the
     * dialog is created.
     */
    public CustomNumberPickerDialog setCurrentValue(int currentValue) {
        mCurrentValue = currentValue;
        return this;
    }

    public CustomNumberPickerDialog setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        return this;
    }

    public CustomNumberPickerDialog setMinValue(int minValue) {
        mMinValue = minValue;
        return this;
    }

    public CustomNumberPickerDialog setOnValueChangeListener(NumberPicker.OnValueChangeListener
                                                                     onValueChangeListener) {
        mOnValueChangeListener = onValueChangeListener;
        return this;
    }

    public CustomNumberPickerDialog setPositiveClickListener(DialogInterface.OnClickListener
                                                                     positiveClickListener) {
        mPositiveClickListener = positiveClickListener;
        return this;
    }
}
