/*
 * Holds small dialog helpers: a multi-choice dialog that reports its ticks as one ", "-joined
 * string, a plain alert, keyboard hiding and an activity starter. ChoiceDialog turns a stored
 * string into tick flags with parseSelection and back into a string with joinSelected when OK is
 * pressed. Both directions depend on the same separator and the same option order. ChoiceDialog
 * also holds an anchor object that callers use to tie a result to the view that opened the dialog.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

public class DialogUtils {

    /**
     * On OK, onSelected receives the joined ticked options, or null when none are ticked. On
     * Cancel, onDismiss receives the dialog.
     */
    public interface DialogResultListener {
        void onSelected(String selection);
        void onDismiss(DialogInterface dialog);
    }

    interface ChoiceItemListener {
        void onItemChecked(DialogInterface dialog, int which, boolean isChecked);
    }

    public static class ChoiceDialog {

        /**
         * The last dialog built by show, kept so that dismiss and isShowing can reach it.
         */
        private AlertDialog dialog;
        /**
         * ChoiceDialog never reads this itself; callers set and read it.
         */
        private Object anchorView;
        private ChoiceItemListener choiceListener = null;
        private DialogResultListener resultListener = null;

        /**
         * Marks each option named in the string. For example, options [A, B, C] with "A, C" give
         * [true, false, true]. Names not in the list are skipped, a null or empty string leaves
         * every flag false, and a repeated option marks only its first index.
         */
        static boolean[] parseSelection(ArrayList<String> options, String selected) {

            boolean selectedBools[] = new boolean[options.size()];

            if (!TextUtils.isEmpty(selected)) {
                for (String selectedOption : selected.split(", ")) {
                    if (options.contains(selectedOption)) {
                        selectedBools[options.indexOf(selectedOption)] = true;
                    }
                }
            }
            return selectedBools;

        }

        private void showMultiChoice(Context context, final ArrayList<String> options, final boolean[] selectedItems, final int positiveButtonId, final int negativeButtonId) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder
                    .setMultiChoiceItems(options.toArray(new String[options.size()]), selectedItems,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isSelected) {
                                    // Ticks are copied into the array and forwarded only when a
                                    // per-item listener was given.
                                    if (choiceListener != null) {
                                        selectedItems[which] = isSelected;
                                        choiceListener.onItemChecked(dialog, which, isSelected);
                                    }
                                }
                            });

            builder.setPositiveButton(context.getResources().getString(positiveButtonId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (resultListener != null) {
                        // The result is built from the same array and the same option order.
                        resultListener.onSelected(ChoiceDialog.joinSelected(options, selectedItems));
                    }
                }

            });

            builder.setNegativeButton(context.getResources().getString(negativeButtonId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (resultListener != null) {
                        resultListener.onDismiss(dialog);
                    }
                }

            });

            dialog = builder.create();
            // Tapping outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Joins the ticked options in list order with ", ". For example, [A, B, C] with [false,
         * true, true] gives "B, C". A length mismatch or no ticks returns null.
         */
        static String joinSelected(ArrayList<String> options, boolean[] selected) {

            ArrayList<String> selectedOptions = new ArrayList<>();

            if (selected.length == options.size()) {
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        selectedOptions.add(options.get(i));
                    }
                }
            }
            if (!selectedOptions.isEmpty()) {
                return TextUtils.join(", ", selectedOptions);
            }
            return null;
        }


        public void dismiss() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Both listeners are replaced on every call, and a new dialog is built each time. One
         * ChoiceDialog therefore reports only to its most recent caller.
         */
        public void show(Context context, ArrayList<String> options, String selected, int positiveButton, int negativeButton,
                  ChoiceItemListener choiceListener, DialogResultListener resultListener) {

            boolean[] selectedItems = parseSelection(options, selected);

            this.choiceListener = choiceListener;
            this.resultListener = resultListener;

            showMultiChoice(context, options, selectedItems, positiveButton, negativeButton);
        }

        public void setAnchor(Object anchor) {
            this.anchorView = anchor;
        }


        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public Object getAnchor() {
            return anchorView;
        }
    }

    /**
     * An alert with a title, a message and an OK button that only closes it. The context must be
     * an activity.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Hides the soft keyboard shown for the window that holds the given token.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the system service is not available, nothing is hidden.
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Starts the activity in a new task, so any context will do. One value is handed on as the
     * "personId" extra (the person whose card is opened); three values are the "headerType",
     * "userName" and "eventId" extras of a comment thread.
     */
    public static void startActivity(Context context, Class<?> activityClass, String... values) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any other number of values starts the activity with no extras.
        if (values.length == 1) {
            intent.putExtra("personId", values[0]);
        } else if (values.length == 3) {
            intent.putExtra("headerType", values[0]);
            intent.putExtra("userName", values[1]);
            intent.putExtra("eventId", values[2]);
        }
        context.startActivity(intent);
    }
}
