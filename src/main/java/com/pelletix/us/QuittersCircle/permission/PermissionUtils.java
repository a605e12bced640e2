/*
 * Static helpers for permission prompts: two alert dialogs (one opens this app's system settings
 * page, one asks allow or deny) and a per-permission boolean flag kept in a private
 * shared-preferences file. PermissionActivity reads and writes that flag to decide which dialog to
 * show. The instance method checkPermissionChanges compares four permission states and the device
 * locale with values saved on its previous run, saves the current ones, and shows a relaunch alert
 * and sets a restart marker when any of them differ for a registered user.
 */
package com.pelletix.us.QuittersCircle.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.ContextThemeWrapper;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;

import java.util.Locale;

public class PermissionUtils
{
    /**
     * The message is parsed as HTML, so markup in it is rendered and literal angle brackets must
     * be escaped. The positive button opens this app's system details page through the given
     * context. The negative button uses the caller's listener.
     */
    public static void showGoToSettingsDialog(final Context context,
                                              String message,
                                              DialogInterface.OnClickListener cancelOnClickListener)
    {
        // Wrapping the context applies the device default light dialog theme, whatever the theme
        // of the calling screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                                                                                      android.R.style.Theme_DeviceDefault_Light_Dialog));

        builder.setMessage(Html.fromHtml(message));

        builder.setPositiveButton(context.getString(R.string.go_to_settings),
                                  new DialogInterface.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                          // The "package:" URI tells the settings screen which
                                          // app's details page to open; here it is always the
                                          // calling app.
                                          intent.setData(Uri.parse("package:" + context.getPackageName()));
                                          context.startActivity(intent);
                                      }
                                  });

        builder.setNegativeButton(context.getString(R.string.not_now),
                                  cancelOnClickListener);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * The flag is keyed by the permission string itself, so each permission has its own entry.
     * apply() writes to disk in the background, but the new value is visible to getPermissionFlag
     * at once.
     */
    public static void setPermissionFlag(Context context,
                                         boolean flag,
                                         String permission)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.pelletix.mnb", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();

        preferenceEditor.putBoolean(permission,
                                    flag);
        preferenceEditor.apply();

    }

    /**
     * Returns false for any permission never stored, so a fresh install takes the rationale or
     * direct-request path.
     */
    public static boolean getPermissionFlag(Context context,
                                            String permission)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.pelletix.mnb", Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(permission,
                                            false);
    }

    /**
     * Both buttons get the same listener, so the listener must check the button code (for example
     * BUTTON_POSITIVE) to tell allow from deny.
     */
    public static void showRationaleDialog(Context context,
                                           String message,
                                           DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                                                                                      android.R.style.Theme_DeviceDefault_Light_Dialog));

        builder.setMessage(Html.fromHtml(message));

        builder.setPositiveButton(context.getString(R.string.allow),
                                  onClickListener);

        builder.setNegativeButton(context.getString(R.string.deny),
                                  onClickListener);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Unlike the other members, this method needs an instance. Each state is saved as the text
     * "true" or "false" and read back with Boolean.parseBoolean, which reads any other stored text
     * as false.
     */
    public void checkPermissionChanges(Context context)
    {
        //checking permission status

        boolean mLastCalendarState = Boolean.parseBoolean(SharedPreferencesStore.getStringValue("LAST_CALENDAR_PERMISSION",
                                                                                                Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                                                                     Manifest.permission.WRITE_CALENDAR)) == PackageManager.PERMISSION_GRANTED)));

        boolean mLastContactState = Boolean.parseBoolean(SharedPreferencesStore.getStringValue("LAST_CONTACT_PERMISSION",
                                                                                               Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                                                                    Manifest.permission.READ_CONTACTS)) == PackageManager.PERMISSION_GRANTED)));

        boolean mLastStorageState = Boolean.parseBoolean(SharedPreferencesStore.getStringValue("LAST_STORAGE_PERMISSION",
                                                                                               Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)));

        boolean mLastTelephoneState = Boolean.parseBoolean(SharedPreferencesStore.getStringValue("LAST_TELEPHONE_PERMISSION",
                                                                                                  Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                                                                       Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED)));

        String mLastLocale = SharedPreferencesStore.getStringValue("LAST_DEVICE_LANGUAGE",
                                                                    Locale.getDefault().getDisplayName(Locale.US));
        // Set when any of the five checks finds a difference; all five checks always run, so every
        // stored value is refreshed even after a change is found.
        boolean appearNeedRestartDialog = false;

        if (mLastCalendarState != (ActivityCompat.checkSelfPermission(context,
                                                                      Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED))
        {
            appearNeedRestartDialog = true;
        }

        // Saving the current state after each comparison means a change is reported only once.
        // Example: stored "false", calendar now granted, so true differs from false and the flag
        // is set; "true" is then saved, and the next call finds them equal.
        SharedPreferencesStore.setStringValue("LAST_CALENDAR_PERMISSION",
                                              Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                   Manifest.permission.WRITE_CALENDAR)) == PackageManager.PERMISSION_GRANTED));

        if (mLastContactState != (ActivityCompat.checkSelfPermission(context,
                                                                     Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED))
        {
            appearNeedRestartDialog = true;
        }

        SharedPreferencesStore.setStringValue("LAST_CONTACT_PERMISSION",
                                              Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                   Manifest.permission.READ_CONTACTS)) == PackageManager.PERMISSION_GRANTED));

        if (mLastStorageState != (ActivityCompat.checkSelfPermission(context,
                                                                     Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
        {
            appearNeedRestartDialog = true;
        }

        SharedPreferencesStore.setStringValue("LAST_STORAGE_PERMISSION",
                                              Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                   Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED));

        if (mLastTelephoneState != (ActivityCompat.checkSelfPermission(context,
                                                                       Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))
        {
            appearNeedRestartDialog = true;
        }

        SharedPreferencesStore.setStringValue("LAST_TELEPHONE_PERMISSION",
                                              Boolean.toString((ActivityCompat.checkSelfPermission(context,
                                                                                                   Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED));

        // The locale is compared by its display name in US English, ignoring case, so a switch
        // from English (United States) to French (France) counts as a change.
        if (!mLastLocale.equalsIgnoreCase(Locale.getDefault().getDisplayName(Locale.US)))
        {
            appearNeedRestartDialog = true;
        }

        SharedPreferencesStore.setStringValue("LAST_DEVICE_LANGUAGE",
                                              Locale.getDefault().getDisplayName(Locale.US));

        // For a user who is not registered, the new states are still saved, so those changes are
        // absorbed without an alert or marker.
        if (appearNeedRestartDialog
                && SharedPreferencesStore.isUserRegistered(QCApplication.getInstance()))
        {
            DialogUtils.showAlert(context,
                                          context.getResources()
                                                 .getString(R.string.error_txt),
                                          context.getResources()
                                                 .getString(R.string.app_relaunch));
            // The restart marker is stored as the text "true"; this method only ever sets it and
            // never clears it.
            SharedPreferencesStore.setStringValue("need_restart",
                                                  Boolean.toString(true));
        }
    }
}
