/*
 * Base activity that sends single-permission runtime requests and routes each result to a callback
 * registered under its request code, falling back to the superclass when no callback is
 * registered. Before asking, requestPermissionWithRationale picks one of three paths: a settings
 * dialog if a stored flag says the system will no longer prompt, an app rationale dialog if the
 * system suggests one, or a direct request. After each result, onRequestPermissionsResult records
 * in that stored flag whether a denial came without a rationale. checkPermissionGranted clears the
 * flag once the permission is held. The callback map is created in onCreate, so requests must come
 * after onCreate.
 */
package com.pelletix.us.QuittersCircle.permission;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.pelletix.us.pfizerdefaultmodule.activity.BaseActivity;

import java.util.HashMap;

public abstract class PermissionActivity extends BaseActivity
{
    /**
     * Maps request code to the callback waiting for that result; registering a second callback
     * under the same code replaces the first.
     */
    private HashMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback> callbacks;

    /**
     * One listener serves both buttons, and only the positive button leads to a request; choosing
     * deny makes no request and registers no callback, so the caller is never notified.
     */
    private void showRationaleDialog(final String permission,
                                     final int requestCode,
                                     final ActivityCompat.OnRequestPermissionsResultCallback callback,
                                     String rationaleMessage)
    {
        PermissionUtils.showRationaleDialog(this,
                                            rationaleMessage,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                                    {
                                                        requestPermission(permission,
                                                                          requestCode,
                                                                          callback);
                                                    }
                                                }
                                            });
    }

    /**
     * A null callback is not stored, so the result for this code goes to the superclass handler.
     * Only one permission is sent per request, which lets the result handler read index 0.
     */
    public void requestPermission(String permission,
                                  int requestCode,
                                  ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        if (callback != null)
        {
            callbacks.put(requestCode, callback);
        }

        String[] permissions = new String[]{permission};

        ActivityCompat.requestPermissions(this,
                                          permissions,
                                          requestCode);
    }

    /**
     * When the flag is set, the system would not show its prompt, so only the settings dialog
     * appears; its "not now" listener is empty, and in this branch no request is made and the
     * callback is never called.
     */
    public void requestPermissionWithRationale(String permission,
                                               int requestCode,
                                               ActivityCompat.OnRequestPermissionsResultCallback callback,
                                               String rationaleMessage,
                                               String goToSettingsMessage)
    {

        if (PermissionUtils.getPermissionFlag(this,
                                              permission))
        {
            PermissionUtils.showGoToSettingsDialog(this,
                                                   goToSettingsMessage,
                                                   new DialogInterface.OnClickListener()
                                                   {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which)
                                                       {
                                                       }
                                                   });
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                     permission))
        {
            showRationaleDialog(permission,
                                requestCode,
                                callback,
                                rationaleMessage);
        }
        else
        {
            requestPermission(permission,
                              requestCode,
                              callback);
        }

    }

    /**
     * Clearing the flag once the permission is held means that, if the user later revokes it,
     * requestPermissionWithRationale goes back to the normal request path instead of the settings
     * dialog.
     */
    public boolean checkPermissionGranted(String permission)
    {
        boolean permissionGranted = ActivityCompat.checkSelfPermission(this,
                                                                       permission) == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted
                && PermissionUtils.getPermissionFlag(this,
                                                     permission))
        {
            PermissionUtils.setPermissionFlag(this,
                                              false,
                                              permission);
        }

        return permissionGranted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The map must exist before any request or result arrives, so it is built right after the
        // superclass setup.
        callbacks = new HashMap<>();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {

        // Each callback fires at most once; it is removed after delivery, so a later result with
        // the same code goes to the superclass unless a new callback is registered.
        if (callbacks.containsKey(requestCode))
        {
            callbacks.get(requestCode).onRequestPermissionsResult(requestCode,
                                                                  permissions,
                                                                  grantResults);
            callbacks.remove(requestCode);
        }
        else
        {
            super.onRequestPermissionsResult(requestCode,
                                             permissions,
                                             grantResults);
        }

        // An interrupted request delivers empty arrays
        if (permissions.length == 0)
        {
            return;
        }

        // Remember when the system no longer offers a rationale for a denied permission
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !PermissionUtils.getPermissionFlag(this,
                                                      permissions[0]))
        {
            // Example: the user denies the camera permission and the system will no longer show a
            // rationale; shouldShowRequestPermissionRationale returns false, so true is stored,
            // and the next requestPermissionWithRationale for the camera permission shows the
            // settings dialog. Once the flag is true this block is skipped, so it stays set until
            // checkPermissionGranted clears it.
            PermissionUtils.setPermissionFlag(this,
                                              !ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                                   permissions[0]),
                                              permissions[0]);
        }
    }

}
