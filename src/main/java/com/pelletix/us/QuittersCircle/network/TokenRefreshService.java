/*
 * Foreground service that renews the user's sign-in session and then starts a data sync.
 * startRefreshService passes an INIT_DOWNLOAD flag. onCreate puts the service in the foreground,
 * and onStartCommand reads the flag and calls refreshToken. Once the application reports
 * jumpLoaded, a successful sign-in records the token time, starts a sync if data is unsynced,
 * stops the service and posts a journal update two seconds later. A failed sign-in retries with
 * the stored email and password through JumpSignInHandler, which can restart this service.
 */
package com.pelletix.us.QuittersCircle.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.DataSyncIntentService;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

public class TokenRefreshService extends Service
{
    private final boolean downloadPending = false;

    private void syncAndStop() {
        syncData();
        stopSelf();
    }

    public static void startRefreshService(Context context, boolean initDownload) {
        Intent refreshIntent = new Intent(context, TokenRefreshService.class);
        refreshIntent.putExtra("INIT_DOWNLOAD", initDownload);
        // Above N_MR1, background starts go through startForegroundService, which requires the
        // service to call startForeground soon after. onCreate makes that call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(refreshIntent);
        } else {
            context.startService(refreshIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "my_service";
            // IMPORTANCE_NONE keeps the channel's notifications from being shown while the
            // foreground requirement is still met.
            NotificationChannel chan = new NotificationChannel(channelId, "Quitter's Circle", NotificationManager.IMPORTANCE_NONE);

            NotificationManager notifManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager != null) { notifManager.createNotificationChannel(chan); }
        }
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification =  new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(getApplicationContext())
                    .build();
        }

        // Must run soon after startForegroundService or the system raises an error. The fixed id 1
        // means repeated starts reuse a single notification.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent, such as a sticky restart delivers, or a missing extra falls back to a
        // refresh with no initial-download broadcast.
        if ((intent != null) && (intent.hasExtra("INIT_DOWNLOAD"))) {
            refreshToken(intent.getBooleanExtra("INIT_DOWNLOAD", false));
        } else {
            refreshToken(false);
        }

        // START_STICKY has the system recreate the service after it is killed and pass a null
        // intent, which the check above handles.
        return START_STICKY;
    }

    private void refreshToken(final boolean initDownload) {
        // If jumpLoaded is not set, the service stops at once without refreshing.
        if (QCApplication.getInstance().jumpLoaded) {
            SessionHelper.requestSignIn(new SessionHelper.LoginCallback()
            {
                @Override
                public void onSuccess()
                {
                    SharedPreferencesStore.setAccessTokenLastTime(System.currentTimeMillis());
                    if (initDownload) {
                        // Callers waiting for JumpLoaded are notified before the sync starts. Both
                        // branches then sync and stop in the same way.
                        QCApplication.sendMessageBroadcast(PfizerMessage.JumpLoaded);
                        syncAndStop();
                    } else {
                        syncData();
                        stopSelf();
                    }
                    // Runs after stopSelf. The posted journal update still fires two seconds later
                    // on the looper of the thread running this callback.
                    scheduleDelayedRefresh();
                }

                @Override
                public void onFailure(com.janrain.android.a.c janrainError)
                {
                    // JumpLoaded is still broadcast on failure so callers waiting for the initial
                    // download are not left waiting. A password sign-in is tried next.
                    if (initDownload) {
                        QCApplication.sendMessageBroadcast(PfizerMessage.JumpLoaded);
                    }
                    signInWithJump();
                    stopSelf();
                }

                @Override
                public void onSignedOut()
                {
                    if (initDownload) {
                        QCApplication.sendMessageBroadcast(PfizerMessage.JumpLoaded);
                    }
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }
    }

    private void syncData()
    {
        // The sync starts only when data is marked unsynced. Otherwise nothing happens.
        if (SharedPreferencesStore.isDataUnsynced()) {
            Intent syncDataIntent = new Intent(this, DataSyncIntentService.class);
            DataSyncIntentService.start(getApplicationContext(), syncDataIntent);
        }
    }

    private void signInWithJump() {
        try {
            // Passes the current person's stored email and password together with this handler.
            // Any exception is printed and swallowed.
            JumpSignInHandler callback = new JumpSignInHandler();
            Jump.a(PersonManager.getInstance().getCurrentPerson().getEmail(), PersonManager.getInstance().getCurrentPerson().getPassword(), callback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleDelayedRefresh() {
        // new Handler() binds to the current thread's looper, so this must be called on a thread
        // that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.broadcastJournalUpdate();
            }
        }, 2000L);
    }

    /**
     * Handles the results of the password sign-in. The no-argument callback records the token time
     * and schedules the journal broadcast, the SignInError callback may restart the service, and
     * the String callback ignores its value.
     */
    private class JumpSignInHandler
            implements Jump.SignInResultHandler, Jump.c
    {
        private JumpSignInHandler()
        {
        }

        @Override
        public void a()
        {
            SharedPreferencesStore.setAccessTokenLastTime(System.currentTimeMillis());
            TokenRefreshService.this.scheduleDelayedRefresh();
        }

        // Retry only for API errors while the network is still available
        @Override
        public void a(Jump.SignInResultHandler.SignInError signInError)
        {
            // compareTo returning 0 means the reason is CAPTURE_API_ERROR. Any other reason, or no
            // network, ends without a retry. Each retry restarts the whole service, so repeated
            // API errors while connected keep restarting it.
            if ((signInError.a.compareTo(Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR) == 0) && (NetworkUtility.isNetworkConnected(QCApplication.getInstance())))
            {
                startRefreshService(QCApplication.getInstance(), false);
            }
        }

        @Override
        public void a(String token)
        {
        }
    }
}
