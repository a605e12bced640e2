/*
 * Builds the PendingIntents that notifications attach as tap and action targets. Each one is aimed
 * at an activity of the app, at NotificationReceiver, or at a URL. Every method makes a fresh
 * Intent against the QCApplication context and wraps it at once, so nothing is kept between calls
 * except the shared request code. Android treats two PendingIntents as one record when their
 * request codes match and their Intents match on component, action and data, ignoring extras. Most
 * methods here reuse request code 0, so action strings, data and per-item request codes are what
 * keep targets apart.
 */
package com.pelletix.us.QuittersCircle.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.activities.ArticleViewDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.CheckInActivity;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.FriendsActivity;
import com.pelletix.us.QuittersCircle.activities.HCPConnectActivity;
import com.pelletix.us.QuittersCircle.activities.QuitFundActivity;
import com.pelletix.us.QuittersCircle.activities.SeeAllDetailViewActivity;
import com.pelletix.us.QuittersCircle.activities.TakeOverActivity;
import com.pelletix.us.QuittersCircle.activities.WelcomeActivity;
import com.pelletix.us.QuittersCircle.database.DBActionIntentService;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

public class NotificationIntents
{
    /**
     * Shared request code for all but the per-item methods below. Under FLAG_UPDATE_CURRENT, a
     * second call for a matching Intent at this code does not make a new record: it overwrites the
     * extras of the record already handed out.
     */
    final private static int REQUEST_CODE = 0;

    public static PendingIntent emptyIntent()
    {
        // The bare Intent names no component, action or data. FLAG_CANCEL_CURRENT cancels any
        // existing matching record at request code 0 before making a new one, so a holder of the
        // old PendingIntent can no longer send it.
        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent homeIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), DashboardActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set because the activity is launched from the application
        // context, outside any existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent dashboardIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent quitCardsIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), SeeAllDetailViewActivity.class);
        // Extras take no part in matching, so this ContentType extra does not set the record apart
        // from other SeeAllDetailViewActivity intents at request code 0.
        intent.putExtra("ContentType", ContentType.QuitCard);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent quitPlanMenuIntent()
    {
        // The shared builder already adds NEW_TASK and the LAUNCH_QUITPLAN and DisplayMenuItems
        // extras, so nothing more is set here.
        Intent intent = buildQuitPlanIntent();
        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent checkInIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), CheckInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent friendsIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), FriendsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is 1002 when the current person's quitter flag is set, otherwise 1001. With
        // nobody signed in the notification opens the welcome screen instead, so 1001 is unused.
        boolean isQuitter = PersonManager.getInstance().getCurrentPerson() != null
                && PersonManager.getInstance().getCurrentPerson().isQuitterFlag();
        int userType = isQuitter ? 1002 : 1001;
        intent.putExtra("user_type", userType);
        // FLAG_UPDATE_CURRENT writes the user_type computed now into any earlier friends
        // PendingIntent, so it follows the person current at the latest call.
        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent quitFundIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), QuitFundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent hcpConnectIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), HCPConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Runs the stop action in DBActionIntentService when the notification action fires. The
     * broadcast goes to NotificationReceiver, which enqueues it: a JobIntentService cannot be
     * started by a PendingIntent itself. A broadcast PendingIntent is a separate record from the
     * activity ones, even at the same request code.
     */
    public static PendingIntent stopReceivingMessagesIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), NotificationReceiver.class)
                .setAction("com.pelletix.us.QuittersCircle.database.action.ACTION_STOP_RECEIVING_MESSAGES");

        return PendingIntent.getBroadcast(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void stopReceivingMessages()
    {
        // Uses the same action string as the broadcast above, but starts the service directly
        // through DBActionIntentService.start, with no receiver in between.
        Intent intent = new Intent(QCApplication.getInstance(), DBActionIntentService.class)
                .setAction("com.pelletix.us.QuittersCircle.database.action.ACTION_STOP_RECEIVING_MESSAGES");

        DBActionIntentService.start(QCApplication.getInstance(),intent);
    }

    public static PendingIntent articleIntent(int LESSON_ID)
    {
        Intent intent = new Intent(QCApplication.getInstance(),ArticleViewDetailedActivity.class);
        intent.putExtra("contentID", LESSON_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The lesson id doubles as the request code, so each lesson keeps its own record and
        // contentID extra. Lessons 5 and 7 give two records, while two calls for lesson 5 share
        // one.
        return PendingIntent.getActivity(QCApplication.getInstance(), LESSON_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent viewUrlIntent(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL becomes the Intent's data, which does take part in matching, so different URLs
        // at request code 0 stay separate records.
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent takeOverIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), TakeOverActivity.class);
        intent.putExtra("isFromPush", true);
        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent buildQuitPlanIntent()
    {
        // Callers may add an action or further extras to the returned Intent before wrapping it,
        // as quitPlanTileIntent does.
        return new Intent(QCApplication.getInstance(), DashboardActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("LAUNCH_QUITPLAN", true)
                .putExtra("DisplayMenuItems", true);
    }

    public static PendingIntent dismissIntent(int notificationId)
    {
        Intent intent = new Intent(QCApplication.getInstance(), NotificationReceiver.class)
                .setAction("com.pelletix.us.QuittersCircle.database.action.DISMISS")
                .putExtra("com.pelletix.us.QuittersCircle.database.extra.PARAM1",notificationId);

        // The notification id serves both as the PARAM1 extra and as the request code. Each
        // notification's dismiss broadcast is therefore its own record, and one notification's
        // extra is never overwritten by another's: ids 3 and 4 give two records.
        return PendingIntent.getBroadcast(QCApplication.getInstance(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent innerCircleIntent()
    {
        // The custom action separates this from the other DashboardActivity intents at request
        // code 0, so their extras never replace LAUNCH_INNER_CIRCLE.
        return PendingIntent.getActivity(QCApplication.getInstance(),REQUEST_CODE,
                new Intent(QCApplication.getInstance(), DashboardActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction("com.pelletix.us.QuittersCircle.action.LAUNCH_INNER_CIRCLE")
                .putExtra("LAUNCH_INNER_CIRCLE", true),PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent quitPlanTileIntent(String taskId)
    {
        // Request code 1 plus an action ending in the task id give each task its own record: task
        // "t1" yields an action ending in "QUIT_PLAN_TILE.t1". A null taskId is concatenated as
        // "null". FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        return   PendingIntent.getActivity(QCApplication.getInstance(),REQUEST_CODE + 1,buildQuitPlanIntent().setAction("com.pelletix.us.QuittersCircle.action.QUIT_PLAN_TILE." + taskId).putExtra("quit_plan_tile_id",taskId),PendingIntent.FLAG_ONE_SHOT);
    }

    public static PendingIntent quitPlanIntent()
    {
        // Same target as quitPlanMenuIntent but without the DisplayMenuItems extra.
        return PendingIntent.getActivity(QCApplication.getInstance(),REQUEST_CODE,
                new Intent(QCApplication.getInstance(), DashboardActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("LAUNCH_QUITPLAN", true),PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent quitspirationIntent(int NOTIFICATION_ID) {
        Intent intent = new Intent(QCApplication.getInstance(), DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LAUNCH_QUITSPIRATION", true);
        // Using the notification id as the request code keeps quitspiration notifications with
        // different ids in separate records.
        return PendingIntent.getActivity(QCApplication.getInstance(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


    public static PendingIntent welcomeIntent()
    {
        Intent intent = new Intent(QCApplication.getInstance(), WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(QCApplication.getInstance(), REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
