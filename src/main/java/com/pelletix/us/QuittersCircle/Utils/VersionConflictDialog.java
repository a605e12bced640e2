/*
 * Turns RecallManager validation callbacks into UI: a non-cancelable version-conflict dialog with
 * a download button, a non-cancelable decommissioned dialog without buttons, or a launch of the
 * recall alert screen. The host activity is held weakly, and each path checks that it is still
 * present before acting. A conflict or decommission callback first builds a dialog into the single
 * dialog field, dismissing any dialog already shown, and then calls showDialogIfNotShowing to
 * display it. getListener exposes the one listener instance.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelletix.recall.AlertIntents;
import com.pelletix.recall.RecallManager;
import com.pelletix.us.QuittersCircle.R;

import java.lang.ref.WeakReference;

public class VersionConflictDialog {

    /**
     * A weak reference, so this helper does not keep a finished activity reachable; get() can
     * return null at any call.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds at most one dialog: each builder dismisses the shown dialog before replacing this
     * field.
     */
    private AlertDialog dialog;

    public VersionConflictDialog(Activity rootView) {
        activityRef = new WeakReference<>(rootView);
    }

    /**
     * Only builds the dialog; the caller shows it afterwards. If the activity is gone, the field
     * keeps its earlier dialog.
     */
    private void showVersionConflictDialog() {
        if (activityRef.get() != null) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = new AlertDialog.Builder(activityRef.get())
                    .setTitle(R.string.title_version_conflict)
                    .setMessage(R.string.body_version_conflict)
                    .setCancelable(false)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The download button opens the app's store page with an ACTION_VIEW
                            // intent.
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle"));
                            activityRef.get().startActivity(intent);
                        }
                    })
                    .create();
        }
    }

    /**
     * With no buttons and cancelable set to false, the user cannot close this dialog once it is
     * shown.
     */
    private void showDecommissionedDialog() {
        if (activityRef.get() != null) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = new AlertDialog.Builder(activityRef.get())
                    .setTitle(R.string.title_decommissioned_conflict)
                    .setMessage(R.string.body_decommissioned_conflict)
                    .setCancelable(false)
                    .create();
        }
    }

    /**
     * isShowing stops a second show call on a dialog that is already visible; a null field does
     * nothing.
     */
    private void showDialogIfNotShowing() {
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    /**
     * Decommission and version conflict show a dialog and a recall opens the alert screen; the
     * other states do nothing.
     */
    private final RecallManager.RecallListener conflictListener = new RecallManager.RecallListener() {
        @Override
        public void onNeverValidated() {
        }

        @Override
        public void onUpToDate() {
        }

        @Override
        public void onValidationTimeout() {
        }

        @Override
        public void onDecommissioned() {
            showDecommissionedDialog();
            showDialogIfNotShowing();
        }

        @Override
        public void onRecalled() {
            // A recalled version may not be used: the alert screen given to RecallManager.init takes over.
            if (activityRef.get() != null) {
                activityRef.get().startActivity(AlertIntents.createRecalledIntent(activityRef.get(), RecallManager.getActivityClass()));
            }
        }

        @Override
        public void onVersionConflict() {
            showVersionConflictDialog();
            showDialogIfNotShowing();
        }
    };

    /**
     * Returns the same final listener instance on every call.
     */
    public RecallManager.RecallListener getListener() {
        return this.conflictListener;
    }
}
