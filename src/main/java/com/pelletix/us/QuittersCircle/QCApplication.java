/*
 * Process-wide Android Application that starts the app's services at launch and holds shared state
 * that other classes reach through getInstance(). onCreate first points the static instance at the
 * live application. It then runs initServices (network receiver, token-refresh alarm, Wear client,
 * analytics, push setup, daily reminders, a 10-thread executor), followed by initJanrain, the
 * current-person fetch and further SDK setup. The token-refresh alarm is decided twice: by
 * updateTokenRefresh(true) in initServices and again in the callback given to Jump.a.
 * updateTokenRefresh cancels the alarm instead whenever Jump.o() returns null. Messages to the
 * rest of the app go out as broadcasts carrying a message enum's ordinal.
 */
package com.pelletix.us.QuittersCircle;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.janrain.android.Jump;
import com.janrain.android.JumpConfig;
import com.pelletix.recall.config.RecallServerConfig;
import com.pelletix.recall.RecallManager;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.AlertActivity;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkChangedReviever;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.network.PollTokenRefreshReceiver;
import com.pelletix.us.QuittersCircle.network.TokenRefreshService;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.notifications.NotificationReceiver;
import com.pelletix.us.QuittersCircle.notifications.QCDeviceBootReceiver;
import com.pelletix.us.QuittersCircle.urbanairship.CustomNotificationFactory;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class QCApplication extends Application {

    private static final String TAG = QCApplication.class.getName();
    public static final AtomicBoolean tokenRefreshing = new AtomicBoolean(false);
    public static boolean loggingEnabled = false;

    /**
     * Filled from the push manager once the push SDK's ready callback runs, and persisted through
     * SharedPreferencesStore; if reading or storing it throws, it keeps its earlier value.
     */
    public static String channelId = "";

    /**
     * Stays -1 until setSessionId is called; nothing in this class assigns it otherwise.
     */
    private static int sessionId = -1;

    public static int getSessionId() {
        return sessionId;
    }

    public static void setSessionId(int sessionId) {
        QCApplication.sessionId = sessionId;
    }

    /**
     * Reassigned to the running application at the start of onCreate. Calls to getInstance()
     * during startup (updateTokenRefresh, the notification factory, sendMessageBroadcast) depend
     * on that reassignment having happened first.
     */
    private static QCApplication instance = new QCApplication();

    /**
     * Set true only by the Runnable passed to Jump.a; it stays false until that Runnable has run.
     */
    public boolean jumpLoaded = false;
    /**
     * Starts as NotConnected, so isNetworkConnected() reports false until something assigns
     * Connected to this public field.
     */
    public NetworkUtility.NetworkState networkState = NetworkUtility.NetworkState.NotConnected;

    //Variable used to hold the GoogleApiClient object.
    //Used to communicate with Wear.
    public GoogleApiClient googleApiClient;

    private long lastSyncTime;
    private String token = null;
    /**
     * Created in initServices as a fixed pool of 10 threads; it is null before that.
     */
    private ExecutorService executor;


    private boolean loggedIn = false;

    /**
     * Builds the JumpConfig entirely from string and boolean resources and passes it to Jump.a.
     * The Handler is created with no arguments, so it is bound to the calling thread's looper,
     * which is the main looper when called from onCreate.
     */
    private void initJanrain(Context context) {
        final Handler handler = new Handler();
        JumpConfig config = new JumpConfig();
        config.engageAppId = context.getString(R.string.janrain_config_engage_app_id);
        config.captureDomain = context.getString(R.string.janrain_config_capture_domain);
        config.captureClientId = context.getString(R.string.janrain_config_capture_client_id);
        config.captureFlowName = context.getString(R.string.janrain_config_capture_flow_name);
        config.captureTraditionalSignInFormName = context.getString(R.string.janrain_config_capture_traditional_sign_in_form_name);
        config.captureLocale = context.getString(R.string.janrain_config_capture_locale);
        config.captureEnableThinRegistration = context.getResources().getBoolean(R.bool.janrain_config_capture_enable_thin_registration);
        config.captureTraditionalRegistrationFormName = context.getString(R.string.janrain_config_capture_traditional_registration_form_name);
        config.captureSocialRegistrationFormName = context.getString(R.string.janrain_config_capture_social_registration_form_name);
        config.captureFlowVersion = context.getString(R.string.janrain_config_capture_flow_version);
        config.captureAppId = context.getString(R.string.janrain_config_capture_app_id);
        config.captureForgotPasswordFormName = context.getString(R.string.janrain_config_capture_forgot_password_form_name);
        config.captureEditUserProfileFormName = context.getString(R.string.janrain_config_capture_edit_user_profile_form_name);
        config.captureResendEmailVerificationFormName = context.getString(R.string.janrain_config_capture_resend_email_verification_form_name);

        // The Runnable sets jumpLoaded, broadcasts JumpLoaded, re-runs updateTokenRefresh(true)
        // and starts TokenRefreshService, so the alarm decision made in initServices is made again
        // at that point.
        Jump.a(context, config, handler, new Runnable() {
            @Override
            public void run() {
                jumpLoaded = true;
                sendMessageBroadcast(PfizerMessage.JumpLoaded);
                updateTokenRefresh(true);
                TokenRefreshService.startRefreshService(QCApplication.this, true);
            }
        });
    }

    /**
     * Sends the enum constant's ordinal, not its name, so receivers must map it back by position;
     * reordering the message enum's constants changes what every broadcast means. It goes through
     * getInstance(), so instance must already be the live application.
     */
    public static void sendMessageBroadcast(PfizerMessage actionType) {
        Intent intent = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        intent.putExtra("PFIZER_MESSAGE_KEY", actionType.ordinal());
        QCApplication.getInstance().sendBroadcast(intent);
    }

    public static QCApplication getInstance() {
        return instance;
    }

    /**
     * Targets the next top of the hour and repeats roughly every 15 minutes from there, waking the
     * device; when active is false it cancels that same alarm instead.
     */
    private void scheduleTokenRefresh(boolean active) {
        Intent refresh = new Intent(this, PollTokenRefreshReceiver.class);

        // Example: at 14:37:12 the first trigger is 15:00:00. At 23:37 the hour becomes 24, which
        // the lenient default Calendar rolls over to 00:00 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);//Adds 1 hour to current time.
        calendar.set(Calendar.MINUTE, 0);//Sets minutes to 0
        calendar.set(Calendar.SECOND, 0); //Sets seconds to 0
        calendar.set(Calendar.MILLISECOND, 0);//Sets milliseconds to 0

        // cancel() in the inactive branch matches the alarm registered earlier only because this
        // PendingIntent is rebuilt with the same request code 999 and an equal intent;
        // FLAG_UPDATE_CURRENT reuses an existing one rather than creating a second.
        PendingIntent poller = PendingIntent.getBroadcast(this, 999, refresh,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (active) {
            if (alarmManager != null) {
                // Inexact repeating lets the system batch deliveries, so triggers can drift from
                // exact quarter hours.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, poller);
            }
        } else {
            if (alarmManager != null) {
                alarmManager.cancel(poller);
            }
        }
    }

    private void initDataStore() {

        PersonManager.getInstance().fetchCurrentPerson();
    }

    /**
     * Steps run in order: the network receiver is enabled and connectivity checked first. Push
     * setup finishes asynchronously in its OnReadyCallback, so channelId and the notification
     * channel may not exist yet when this method returns.
     */
    private void initServices() {

        NetworkChangedReviever.enableReceiver(this, NetworkChangedReviever.class);
        NetworkUtility.checkConnectivity();
        // updateTokenRefresh may turn this into a cancel; see that method. It runs again once Janrain has loaded.
        updateTokenRefresh(true);

        // Built with only the Wearable API; it is not connected here.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        GoogleAnalytics.getInstance(this);
        // Keys and the sender ID come from resources; the remaining push setup happens later, in
        // the ready callback.
        UAirship.takeOff(this, new AirshipConfigOptions.Builder()
                .d(getString(R.string.ua_app_key))
                .e(getString(R.string.ua_app_secret))
                .b(getString(R.string.ua_app_key))
                .c(getString(R.string.ua_app_secret))
                .a(true)
                .m(getString(R.string.ua_gcm_sender))
                .a("default")
                .build(), new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                airship.getPushManager().c(true);
                // Notification channels exist only from Android O. The channel uses the same
                // "default" ID string that is given to the builder above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Context context = UAirship.getApplicationContext();
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    CharSequence name = context.getString(R.string.app_name);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel("default", name, importance);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }

                }
                // Uses getInstance(), which by now returns the live application because onCreate
                // set instance before calling initServices.
                CustomNotificationFactory defaultFactory =
                        new CustomNotificationFactory(QCApplication.getInstance());
                UAirship.shared().getPushManager().setNotificationFactory(defaultFactory);
                try {
                    // The value from w() is kept in the static channelId and persisted; any
                    // exception here is dropped, leaving channelId unchanged.
                    channelId = UAirship.shared().getPushManager().w();
                    SharedPreferencesStore.setUaChannelId(channelId);
                } catch (Exception e) {

                }
            }
        });

        AppSyncManager.scheduleDailyReminders();
        // Assigned last, so getExecutor() finds it null if called before initServices completes.
        executor = Executors.newFixedThreadPool(10);
    }

    /**
     * Queues one task per id on a new TaskRunner sized by threads; each task dispatches its own id
     * through IntentDispatcher. For example, runBatch(2, done, 5, 8) queues two tasks that
     * dispatch 5 and 8. When done fires is up to TaskRunner.
     */
    public void runBatch(int threads, TaskRunner.DoneCallback done, final int... ids) {
        final TaskRunner runner = new TaskRunner(threads, done);
        // taskId is a fresh final variable on each iteration, so each anonymous Callback captures
        // its own id rather than the last one.
        for (final int taskId : ids) {
            runner.addTask(new Callback() {
                @Override
                public void onComplete() {
                    IntentDispatcher.dispatch(taskId);
                }
            });
        }
        runner.executeTasks();
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * When Jump.o() returns null, the requested state is overridden to false, so even
     * updateTokenRefresh(true) cancels the alarm. Only when it is non-null is the boot receiver
     * enabled and the request honoured.
     */
    public void updateTokenRefresh(boolean active) {
        if (Jump.o() != null) {
            QCDeviceBootReceiver.enableReceiver(QCApplication.getInstance(), QCDeviceBootReceiver.class);
        } else {
            active = false;
        }

        scheduleTokenRefresh(active);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by the rest of startup.
        MultiDex.install(this);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getToken() {
        return this.token;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Returns the shared pool once initServices has run; before then, each call creates and
     * returns a separate 10-thread pool that is not stored.
     */
    public ExecutorService getExecutor() {
        return executor != null ? executor : Executors.newFixedThreadPool(10);
    }

    public boolean isNetworkConnected() {
        return this.networkState == NetworkUtility.NetworkState.Connected ? true : false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: initServices and later steps reach the application through
        // getInstance(). Without this, getInstance() would return the object created by the static
        // initializer rather than the one the system created.
        instance = this;
        instance.initServices();
        // Runs after initServices, so the first updateTokenRefresh call has already been made
        // before the Jump.a callback can make another.
        initJanrain(this);
        initDataStore();
        FacebookSdk.sdkInitialize(getApplicationContext());
        ShareHelper.verifySignature();
        // 1296000000 ms = 15 days
        RecallManager.init(this, AlertActivity.class, new RecallServerConfig("recall-status.example", QCApplication.getInstance().getString(R.string.recall_web_url)), 1296000000L);

        // On Android O and later, these receivers are also registered at runtime on the
        // application context; such registrations receive broadcasts only while the process is
        // alive.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //Registers the notification receiver
            registerReceiver(new NotificationReceiver(), new IntentFilter());

            //Registers a receiver for device boot events

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
            registerReceiver(new QCDeviceBootReceiver(), intentFilter);

            IntentFilter netChangeIntentFilter = new IntentFilter();
            netChangeIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            netChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(new NetworkChangedReviever(), netChangeIntentFilter);
        }

        AnalyticsTracker.getInstance().loadConfig(this, this.getString(R.string.ADOBE_CONFIG_FILE_NAME_PROD));

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NetworkChangedReviever.disableReceiver(this, NetworkChangedReviever.class);
    }
}
