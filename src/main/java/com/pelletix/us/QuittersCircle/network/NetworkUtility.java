/*
 * Checks device connectivity and reports the result to the rest of the app. checkConnectivity runs
 * the check in an AsyncTask and stores the result on the application object. It then broadcasts a
 * connected or disconnected message, and on connection starts the token refresh service when data
 * is unsynced or the token has expired. A static flag allows only one check at a time. The class
 * also builds two simple alert dialogs and offers a synchronous connectivity test.
 */
package com.pelletix.us.QuittersCircle.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

public class NetworkUtility
{
  private static final String TAG = "com.pelletix.us.QuittersCircle.network.NetworkUtility";
  /**
   * Set before the task starts and cleared in onPostExecute. Calls made while a check is running
   * are dropped, not queued.
   */
  private static boolean inProgress = false;

  public static void checkConnectivity()
  {
    if (!inProgress)
    {
      inProgress = true;
      new AsyncTask<String, Void, NetworkUtility.NetworkState>() {
        @Override
        protected NetworkUtility.NetworkState doInBackground(String[] strings){
          if (QCApplication.getInstance() == null) {
            cancel(true);
          }
          ConnectivityManager conMgr = (ConnectivityManager)QCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

          // A null result means there is no active network and counts as NotConnected.
          NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

          // Only Connected or NotConnected is produced here. The other NetworkState values are
          // never returned by this check.
          if ((activeNetwork != null) && (activeNetwork.isConnected())) {
            return NetworkUtility.NetworkState.Connected;
          }
          return NetworkUtility.NetworkState.NotConnected;
        }

        @Override
        protected void onPostExecute(NetworkUtility.NetworkState networkState)
        {
            switch (networkState) {
                case Connected:
                    QCApplication.getInstance().networkState = networkState;
                    // A refresh starts only when there is local data to push or the token is
                    // stale. The false argument tells the service not to send its initial-download
                    // broadcast.
                    if (SharedPreferencesStore.isDataUnsynced() || WebServiceClient.isTokenExpired()) {
                        TokenRefreshService.startRefreshService(QCApplication.getInstance(), false);
                    }
                    QCApplication.sendMessageBroadcast(PfizerMessage.NetworkConnected);
                    break;
                case NotConnected:
                    QCApplication.getInstance().networkState = networkState;
                    QCApplication.sendMessageBroadcast(PfizerMessage.NetworkDisconnected);
            }

            // Clearing the flag last allows checkConnectivity to run again on the next call.
            inProgress = false;
        }
      }.execute(new String[0]);
    }
  }

  public static void showNetworkErrorDialog(Context context)
  {
    // Wraps the caller's context in an AppCompat light dialog theme so the dialog's style does not
    // depend on the caller's theme.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog));
    alertDialogBuilder.setTitle(context.getString(R.string.network_error_title));
    alertDialogBuilder
            .setMessage(context.getString(R.string.network_error_message))
            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id)
              {
              }
            });
    alertDialogBuilder.setIcon(17301543);
    alertDialogBuilder.setCancelable(true);

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  public static void showServerErrorDialog(Context context)
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog));
    alertDialogBuilder.setTitle(context.getString(R.string.server_error_title));
    alertDialogBuilder
            .setMessage(context.getString(R.string.server_error_message))
            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id)
              {
              }
            });
    alertDialogBuilder.setIcon(17301543);
    alertDialogBuilder.setCancelable(true);

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Runs synchronously on the calling thread. TokenRefreshService uses it to decide whether to
   * retry a sign-in.
   */
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

    return (activeNetwork != null) && (activeNetwork.isConnected());
  }

  public static enum NetworkState {
    Wifi,
    Mobile,
    AirPlaneMode,
    NotConnected,
    Connected,
    ConnectedOther;

  }
}
