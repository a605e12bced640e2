/*
 * Shows a list of notification events loaded from the local event database, with a progress dialog
 * while loading and an empty-state text when nothing qualifies. onCreate calls setupCheckInFab to
 * create the dialog and find the views, then setupToolbar to start an AsyncTask. The task's
 * background step queries events by type and filters them into the shared events list, and
 * onPostExecute calls openTermsPrivacy to bind the adapter. openTakeOver maps the loading flag and
 * the adapter contents to a UIState, which updateState applies. onPause also reads events to
 * compute the app badge count, so access to the list is synchronized on it.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.UIState;
import com.pelletix.us.QuittersCircle.adapters.NotificationAdapter;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.milestonetoday.MilestoneTodayEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.checkin.CheckInPreviousEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentChildEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.QuittersCircle.model.event.goal.CompletedGoalEvent;
import com.pelletix.us.QuittersCircle.model.event.doctor.DoctorVisitEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.moodcount.MoodAndCountEvent;
import com.pelletix.us.QuittersCircle.model.event.moodring.MoodRingEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quitfund.CreateQuitFundEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.smokefree.SmokeFreeEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.supporterquitteam.SupporterQuitTeamEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotificationActivity extends BaseActivity {
    private NotificationAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private ProgressDialog progressDialog;

    /**
     * Empty and Full swap the list and the empty text, and dismiss the dialog only if it is
     * showing. Loading leaves the views as they are and only shows the dialog. All three views are
     * null until setupCheckInFab runs.
     */
    private void updateState(UIState state) {
        switch (state) {
            case Empty:
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                break;
            case Loading:
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.show();
                break;
            case Full:
                listView.setVisibility(View.VISIBLE);
                goBack();
                emptyView.setVisibility(View.GONE);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                break;
        }
    }

    /**
     * Creates the progress dialog and looks up the list and empty views. It must run before
     * setupToolbar, whose onPreExecute already reaches updateState through openTakeOver.
     */
    private void setupCheckInFab() {
        progressDialog = new ProgressDialog(NotificationActivity.this);
        listView = (ListView) findViewById(R.id.lsv_notification);
        emptyView = (TextView) findViewById(R.id.txv_empty_notification);
    }

    /**
     * Filled on the background thread and read on the main thread by onPause and the adapter. The
     * field is final and the adapter wraps this same object, so the list is cleared and refilled
     * but never replaced.
     */
    private final ArrayList<QCEvent> events = new ArrayList<>();
    /**
     * True from onPreExecute until onPostExecute. While it is true, openTakeOver shows Loading and
     * never touches the adapter, which is still null at that point.
     */
    private boolean loading = false;
    private AsyncTask<Void, Void, Void> loadTask;

    private void setupToolbar() {
        // Kept in loadTask so onDestroy can cancel it.
        loadTask = new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                loading = true;
                openTakeOver();
            }

            protected Void doInBackground(Void... nothing) {

                EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
                ArrayList<QCEvent> dbEvents = new ArrayList<>();

                // The ordinals of 21 event types. Since they are ordinals, the values follow the
                // declaration order of EventType.
                int[] eventsToFilter = { EventType.MoodUpdate.ordinal(),
                        EventType.CountUpdate.ordinal(),
                        EventType.MoodAndCountUpdate.ordinal(),
                        EventType.articleShare.ordinal(),
                        EventType.quitTipShare.ordinal(),
                        EventType.quitCardShare.ordinal(),
                        EventType.quitTipPost.ordinal(),
                        EventType.supporterQuitTeam.ordinal(),
                        EventType.quitterCheckInPrevious.ordinal(),
                        EventType.moodRingShare.ordinal(),
                        EventType.quitterMsgSupporters.ordinal(),
                        EventType.completedGoal.ordinal(),
                        EventType.addGoal.ordinal(),
                        EventType.addMilestone.ordinal(),
                        EventType.milestoneToday.ordinal(),
                        EventType.Comment.ordinal(),
                        EventType.innerCircleShare.ordinal(),
                        EventType.smokeFree.ordinal(),
                        EventType.visitedDoctor.ordinal(),
                        EventType.createQuitFund.ordinal(),
                        EventType.commentChild.ordinal()
                };

                // Each ordinal becomes its decimal string; for example, ordinal 3 becomes "3".
                String[] filter = new String[eventsToFilter.length];
                for(int i=0; i<eventsToFilter.length; i++){
                    filter[i] = eventsToFilter[i] + "";
                }
                // Passes exactly filter[0] to filter[20], so adding or removing a type above also
                // means changing this call.
                dbEvents.addAll(eventDatabase.getEventsByTypeLike(filter[0], filter[1], filter[2], filter[3], filter[4], filter[5],
                        filter[6], filter[7], filter[8], filter[9], filter[10], filter[11], filter[12], filter[13], filter[14],
                        filter[15], filter[16], filter[17], filter[18], filter[19], filter[20]));

                // filter notification screen to contain only events
                // that user would like to see
                synchronized (events) {
                // Cleared first so a rerun does not append duplicates. Holding the lock keeps
                // onPause from reading a half-built list.
                events.clear();

                for (QCEvent event : dbEvents) {
                    // An event passes only if it is an instance of one of the 19 listed classes;
                    // subclasses pass too, since instanceof is used.
                    if(!(event instanceof SmokingEvent)
                            && !(event instanceof GoalEvent)
                            && !(event instanceof SupporterQuitTeamEvent)
                            && !(event instanceof MilestoneEvent)
                            && !(event instanceof QuitCardEvent)
                            && !(event instanceof ArticleEvent)
                            && !(event instanceof QuitTipEvent)
                            && !(event instanceof CompletedGoalEvent)
                            && !(event instanceof MilestoneTodayEvent)
                            && !(event instanceof CheckInPreviousEvent)
                            && !(event instanceof MoodEvent)
                            && !(event instanceof MoodAndCountEvent)
                            && !(event instanceof MoodRingEvent)
                            && !(event instanceof InnerCircleShareEvent)
                            && !(event instanceof SmokeFreeEvent)
                            && !(event instanceof DoctorVisitEvent)
                            && !(event instanceof CreateQuitFundEvent)
                            && !(event instanceof CommentChildEvent)
                            && !(event instanceof CommentEvent))
                        continue;

                    // Events with null or empty notification text are dropped, since the row would
                    // have nothing to show.
                    if(TextUtils.isEmpty(event.getNotificationScreenText()))
                        continue;

                    // Content equal to "Yes" in any letter case drops the event; null content
                    // keeps it.
                    if(event.getContent() != null && event.getContent().equalsIgnoreCase("Yes"))
                        continue;

                    // Comments whose person value equals the current person's getJanrainId value
                    // are dropped. Other event types are kept no matter who created them.
                    if((event instanceof CommentEvent || event instanceof CommentChildEvent) && event.getPerson().equals(PersonManager.getInstance().getCurrentPerson().getJanrainId()))
                        continue;

                    events.add(event);
                }
                }

                return null;
            }

            // Runs on the main thread once the list is complete. loading is cleared before
            // openTermsPrivacy so that openTakeOver chooses Empty or Full instead of Loading.
            protected void onPostExecute(Void nada) {
                loading = false;
                openTermsPrivacy();
            }
        }.execute();
    }

    private void openTermsPrivacy() {
        // Each load builds a new adapter around the same events list.
        adapter = new NotificationAdapter(NotificationActivity.this, events);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        openTakeOver();
        // A scroll position saved before a recreate is applied once the rows exist, then cleared
        // so a later load does not jump back to it.
        if (listState != null)
            listView.onRestoreInstanceState(listState);
        listState = null;
    }

    /**
     * Order matters: loading is checked first because adapter stays null until the first
     * openTermsPrivacy call.
     */
    private void openTakeOver() {
        if (loading)
            updateState(UIState.Loading);
        else if (adapter.isEmpty())
            updateState(UIState.Empty);
        else
            updateState(UIState.Full);
    }

    /**
     * Refreshes the list rows; reached only through the Full state.
     */
    private void goBack() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPfizerError(PfizerError pfizerError) {
        super.onPfizerError(pfizerError);

    }

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {

    }

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage, Intent intent){
        super.onPfizerMessage(pfizerMessage, intent);
    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_notification;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.notification_title);
    }

    @Override
    protected boolean shouldShowMenu() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

        /**
         * Both analytics events are sent before super.onCreate, and the screen name is tracked
         * after the load has started.
         */
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.NOTIFICATION_TAP, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.NOTIFICATION_TAP, "In-App Notification", "internal");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // setupCheckInFab must come first, because setupToolbar's onPreExecute uses the dialog it
        // creates.
        setupCheckInFab();
        setupToolbar();

        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("In-App Notification");
    }

    // Badge count is the number of listed events minus those stored in the red event list
    @Override
    public void onPause()
    {
        // A missing preference yields an empty set, so the badge then equals the event count. For
        // example, 10 listed events and 3 stored entries give a badge of 7. The size is read under
        // the lock because the load task may still be filling the list.
        super.onPause();
        SharedPreferences preferences = getSharedPreferences("com.pelletix.us.quittercircle.shareprefs", MODE_PRIVATE);
        Set<String> redEventsList = preferences.getStringSet("SHARED_PREF_RED_EVENT_LIST", new HashSet<String>());
        if(events!=null) {
            int eventCount;
            synchronized (events) {
                eventCount = events.size();
            }
            AppSyncManager.updateBadgeCount(eventCount - redEventsList.size());
        }
    }

    private Parcelable listState = null;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until openTermsPrivacy runs after the asynchronous load, because restoring before
        // the rows exist would have nothing to scroll.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onResume() {
        super.onResume();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "listState", the key onRestoreInstanceState reads back.
        listState = listView.onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt doInBackground, but a cancelled AsyncTask skips
        // onPostExecute, so the adapter is not set up after destroy. The dialog is dismissed
        // before the window goes away, which avoids a leaked-window error.
        if (loadTask != null)
            loadTask.cancel(false);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }
}
