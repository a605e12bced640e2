/*
 * Shows a modal dialog with a wrapping number picker over the given strings and reports the chosen
 * index to a listener when Done is pressed. Cancel or the back key closes it without a callback,
 * while taps outside are ignored. The title is always the select_gender string resource, whatever
 * choices are passed. The activity comes through a WeakReference, and each use calls get() on it.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelletix.us.QuittersCircle.R;

import java.lang.ref.WeakReference;

public class NumberPickerDialog {

    public interface OnValueSelectedListener{
        public void onValueSelected(int index);
    }

    public static void showSingleChoiceDialog(WeakReference<android.support.v7.app.AppCompatActivity> context,
                                              final String[] choices, String selected,
                                              final OnValueSelectedListener listener)
    {
        // Preselects the first choice equal to selected. A null selected value or no match starts
        // at index 0, so choices {"Male","Female"} with "Female" start at 1.
        int valueIndex = 0;
        if(selected!=null)
        for(int i=0; i<choices.length; ++i)
            if (choices[i].equals(selected)) {
                valueIndex = i;
                break;
            }

        final NumberPicker picker = new NumberPicker(context.get());
        picker.setMinValue(0);
        // The range 0 to length-1 matches the displayed values one to one, so the picker value is
        // an index into choices.
        picker.setMaxValue(choices.length - 1);
        picker.setDisplayedValues(choices);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is changed by scrolling only.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(true);
        picker.setValue(valueIndex);

        AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
        builder.setTitle(R.string.select_gender);
        builder.setView(picker);
        builder.setPositiveButton(context.get().getString(R.string._done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = picker.getValue();
                // Passes the index into choices, not the string, and the caller maps it back.
                listener.onValueSelected(index);
            }
        });
        builder.setNegativeButton(context.get().getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
