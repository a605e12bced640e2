/*
 * Builds an AlertDialog from strings kept in the fragment's arguments bundle and reports button
 * clicks, cancel and dismiss to an AlertListener. Factory methods fill the bundle and choose the
 * listener, and onAttach may replace that listener with the host activity. Each callback finds its
 * receiver by preferring the stored listener and falling back to the target fragment.
 * setConfirmListener turns the dialog into an OK/Cancel confirmation whose listener survives
 * attachment, the instance is retained across configuration changes, and the bundle is read only
 * when onCreateDialog runs.
 */
package com.pelletix.us.pfizerdefaultmodule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Tag passed to listener callbacks when the fragment was shown without a tag.
     */
    private static final String logTag = "com.pelletix.us.pfizerdefaultmodule.c.a";

    public interface AlertListener {
        public void onPositive(String tag);
        public void onNegative(String tag);
        public void onNeutral(String tag);
        public void onCancelled(String tag);
        public void onDismissed(String tag);
    }
    private AlertListener listener = null;

    public static AlertDialogFragment newInstanceWithTarget(AlertListener target,  String title, String message, String positiveText, String negativeText  ) {

        AlertDialogFragment f = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("POSITIVE_TEXT", positiveText);
        args.putString("NEGATIVE_TEXT", negativeText);
        f.setArguments(args);

        try {
            // A Fragment target is stored as the target fragment. Any other target makes the cast
            // throw, and it is then kept as the direct listener instead.
            f.setTargetFragment((Fragment)target, 0);
        } catch (Exception e) {
            f.setListener(target);
        }

        return f;
    }
    public static AlertDialogFragment newInstance( String message, String positiveText) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        args.putString("POSITIVE_TEXT", positiveText);
        f.setArguments(args);
        // A no-op listener, so clicks do nothing unless onAttach swaps in an activity that
        // implements AlertListener.
        f.setListener(new AlertListener() {
            @Override
            public void onPositive(String tag) {}
            @Override
            public void onNegative(String tag){}
            @Override
            public void onNeutral(String tag){}
            @Override
            public void onCancelled(String tag){}
            @Override
            public void onDismissed(String tag){}
        });
        return f;
    }

    public static AlertDialogFragment newInstanceWithTitle( String title, String message, String positiveText) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("POSITIVE_TEXT", positiveText);
        f.setArguments(args);
        f.setListener(new AlertListener() {
            @Override
            public void onPositive(String tag) {}
            @Override
            public void onNegative(String tag){}
            @Override
            public void onNeutral(String tag){}
            @Override
            public void onCancelled(String tag){}
            @Override
            public void onDismissed(String tag){}
        });
        return f;
    }

    private void setListener(AlertListener listener) {
        this.listener = listener;
    }

    /**
     * Listener of a two-button confirmation: the positive button confirms; the negative button and
     * a cancel both cancel.
     */
    public interface ConfirmListener {
        public void onConfirm();
        public void onCancel();
    }

    /**
     * Makes this an OK/Cancel confirmation reporting to the given listener.
     */
    public void setConfirmListener(final ConfirmListener confirmListener) {
        setListener(new AlertListener() {
            @Override
            public void onPositive(String tag) { confirmListener.onConfirm(); }
            @Override
            public void onNegative(String tag) { confirmListener.onCancel(); }
            @Override
            public void onNeutral(String tag) {}
            @Override
            public void onCancelled(String tag) { confirmListener.onCancel(); }
            @Override
            public void onDismissed(String tag) {}
        });
        // Marks the dialog so that onAttach keeps this listener and onCreateDialog supplies
        // OK/Cancel labels when no positive text was given.
        arguments().putBoolean("CONFIRM", true);
    }

    public void setTitle(String title) {
        // Takes effect only when onCreateDialog next builds the dialog from the bundle.
        arguments().putString("TITLE", title);
    }

    public void setMessage(String message) {
        arguments().putString("MESSAGE", message);
    }

    private Bundle arguments() {
        // Creates the bundle lazily so the setters also work on an instance made with the bare
        // constructor.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /**
     * Called when a fragment is first attached to its activity.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Without the CONFIRM flag, the activity becomes the listener and replaces any
            // listener set by a factory. If the activity does not implement AlertListener, the
            // exception is swallowed and the earlier listener stays.
            if (getArguments() == null || !getArguments().getBoolean("CONFIRM"))
                this.listener = (AlertListener)activity;
        } catch (Exception e) {}
    }

    public Dialog getDialog() {
        return super.getDialog();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** keep the dialog across configuration changes */
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();
        // For a confirmation with no positive text, such as after setConfirmListener on a bare
        // instance, the labels default to the platform's OK and Cancel strings.
        if (args.getBoolean("CONFIRM") && args.getString("POSITIVE_TEXT") == null) {
            args.putString("POSITIVE_TEXT", getString(android.R.string.ok));
            args.putString("NEGATIVE_TEXT", getString(android.R.string.cancel));
        }

        alertDialogBuilder.setTitle(args.getString("TITLE"));
        alertDialogBuilder.setMessage(args.getString("MESSAGE"));
        int icon;
        // An absent ICON, or a value of -1, leaves the dialog without an icon.
        if ((icon = args.getInt("ICON", -1)) != -1) {
            alertDialogBuilder.setIcon(icon);
        }

        alertDialogBuilder.setPositiveButton(args.getString("POSITIVE_TEXT"), this);

        String negativeText = args.getString("NEGATIVE_TEXT");
        String neutralText  = args.getString("NEUTRAL_TEXT");

        // The negative and neutral buttons appear only when their text is non-null and non-empty.
        // The positive button is always added, even when its text is null.
        if (!(negativeText==null || negativeText.isEmpty() || negativeText.equals("")))
            alertDialogBuilder.setNegativeButton(negativeText, this);
        if (!(neutralText==null || neutralText.isEmpty() || neutralText.equals("")))
            alertDialogBuilder.setNeutralButton(neutralText, this);


        Dialog d = alertDialogBuilder.create();
        // Touches outside the dialog do not cancel it.
        d.setCanceledOnTouchOutside(false);

        return d;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the view teardown during a
        // configuration change from closing the dialog.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AlertListener l = null;

        // The stored listener wins; otherwise the target fragment is used if it implements
        // AlertListener. A failed cast ends the call silently, and a null result is skipped.
        // onDismiss and onClick resolve the listener the same way.
        if (listener == null) {
            try {
                l = (AlertListener) getTargetFragment();
            } catch (Exception e) {
                return;
            }
        } else {
            l = listener;
        }
        String tag = this.getTag();
        tag = tag == null ? logTag : tag;
        if (l == null) return;
        l.onCancelled(tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AlertListener l = null;
        if (listener == null) {
            try {
                l = (AlertListener) getTargetFragment();
            } catch (Exception e) {
                return;
            }
        } else {
            l = listener;
        }

        String tag = this.getTag();
        tag = tag == null ? logTag : tag;

        if (l == null) return;
        l.onDismissed(tag);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertListener l = null;
        if (listener == null) {
            try {
                l = (AlertListener) getTargetFragment();
            } catch (Exception e) {
                return;
            }
        } else {
            l = this.listener;
        }
        String tag = this.getTag();
        tag = tag == null ? logTag : tag;
        // Any other button index leaves the listener uncalled. The fragment is dismissed in every
        // case, which then runs onDismiss and the listener's onDismissed.
        if (l != null) switch (i) {
            case Dialog.BUTTON_POSITIVE:
                l.onPositive(tag);
                break;
            case Dialog.BUTTON_NEGATIVE:
                l.onNegative(tag);
                break;
            case Dialog.BUTTON_NEUTRAL:
                l.onNeutral(tag);
                break;
        }
        this.dismiss();
     }
}
