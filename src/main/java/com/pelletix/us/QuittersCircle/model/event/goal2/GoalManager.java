/*
 * Keeps the quitter's goals as an AsyncList singleton, loading them from the local event database
 * and sending each new or changed goal to the web service. Added goals go through onItemAdded,
 * which posts a create request or, when offline or on a JSON error, queues it with SessionHelper,
 * then saves the goal locally and reschedules streak reminders; changed goals go through
 * persistItem the same way with an update request. Each setItems call recomputes currentGoal, and
 * getGoalStatus classifies a calendar day against the loaded goals.
 */
package com.pelletix.us.QuittersCircle.model.event.goal2;

import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.tracking.Day;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a mechanism to store a quitter's goals.
 */
public class GoalManager extends AsyncList<GoalEvent> {

    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach it.
     */
    private static final GoalManager instance = new GoalManager();
    /**
     * The goal still running, or an empty GoalEvent when none is; replaced on every setItems.
     */
    private GoalEvent currentGoal;

    {
        currentGoal = new GoalEvent();
    }

    private GoalManager() {

    }

    private void setCurrentGoal(GoalEvent currentGoal) {
        this.currentGoal = currentGoal;
    }

    public static GoalManager getInstance() {
        return instance;
    }

    private void refreshCurrentGoal() {
        setCurrentGoal(findActiveGoal());
    }

    /**
     * Takes the goal with the latest startDate (the first wins a tie, and goals starting at 0 or
     * earlier never beat the sentinel) and keeps it only if it ends after now. Example: goals
     * starting Monday and Wednesday, each two days long, checked Thursday noon: Wednesday's goal
     * ends at the end of Thursday and is returned; on Friday an empty GoalEvent is returned.
     */
    private GoalEvent findActiveGoal() {
        final long currentDayMillis = DateUtils.getNowMillis();
        GoalEvent rval = new GoalEvent();
        rval.setStartDate(0);
        for (GoalEvent goal : getItems()) {
            if (goal.getStartDate() > rval.getStartDate()) {
                rval = goal;
            }
        }

        if (rval.getEndDate() > currentDayMillis) {
            return rval;
        } else {
            return new GoalEvent();
        }
    }

    /**
     * Returns 4 if a goal starts and ends on the given day, 0 if one starts on it,
     * 2 if one ends on it, 1 if it lies within a goal, otherwise 3.
     */
    public int getGoalStatus(Day calendarDay) {
        // The first goal in list order that touches the day decides the result, so later
        // overlapping goals are not consulted; any exception falls through to 3.
        try {
            long dayStartMillis = calendarDay.getStartOfDay();
            if (!getItems().isEmpty()) {
                for (GoalEvent goal : getItems()) {
                    // The both-ends test comes first so a one-day goal yields 4 rather than 0.
                    // Example: for a goal from the 3rd to the 5th, the 3rd gives 0, the 4th gives
                    // 1, the 5th gives 2, and the 6th gives 3 if no other goal touches it.
                    if (DateUtils.isSameDay(dayStartMillis, goal.getStartDate()) && DateUtils.isSameDay(dayStartMillis, goal
                            .getEndDate()))
                        return 4;
                    else if (DateUtils.isSameDay(dayStartMillis, goal.getStartDate()))
                        return 0;
                    else if (DateUtils.isSameDay(dayStartMillis, goal.getEndDate()))
                        return 2;
                    else if (DateUtils.isWithinRange(dayStartMillis, goal.getStartDate(), goal.getEndDate()))
                        return 1;
                }
            }
        } catch (Exception e) {
        }

        return 3; // default
    }

    @Override
    protected ArrayList<GoalEvent> loadCachedItems() {
        // Reads every addGoal event in the database whatever person it belongs to, unlike
        // fetchItems.
        EventDatabase ds = new EventDatabase(QCApplication.getInstance());
        ArrayList<QCEvent> list = ds.getEventsByType(EventType.addGoal);
        return GoalEvent.setRecipientList(list);
    }

    @Override
    protected void onLoadStart() {
        // Announces that goal loading has begun; onLoadFinished sends the matching finished
        // message.
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingGoals);

    }

    @Override
    protected void onItemAdded(final GoalEvent item) {
        // Network and database work runs inside a FetchTask, so this returns before the goal is
        // sent or saved.
        new FetchTask() {
            @Override
            protected void performWork() {
                final WebServiceClient webServiceClient = new WebServiceClient();
                // Built up front so the same payload can be queued for later sync when offline or
                // when the response cannot be parsed.
                final JSONObject json = EventPayloadBuilder.getInstance().buildGoalDetailEvent(item,
                        1,
                        EventPayloadBuilder.getInstance().buildRecipientArray(),
                        EventPayloadBuilder.getInstance().getSupporterIdArray());
                try {
                    if (QCApplication.getInstance().isNetworkConnected()) {
                        String response = webServiceClient.sendJson(WebServiceURLs.CreateEvent.url,
                                WebServiceURLs.CreateEvent.method,
                                EventPayloadBuilder.getInstance().buildGoalDetailEvent(item,
                                        1,
                                        EventPayloadBuilder.getInstance().buildRecipientArray(),
                                        EventPayloadBuilder.getInstance().getSupporterIdArray()));

                        if (!TextUtils.isEmpty(response)) {
                            JSONObject result = new JSONObject(response);
                            String location = result.getString("location");
                            // The server id is the fourth '/'-separated piece of location: a
                            // location shaped like /a/b/id splits into '', 'a', 'b', 'id', so
                            // index 3 is the id, and it replaces the item's event id before the
                            // save in finally.
                            String addedId = location.split("/")[3];
                            item.setEventId(addedId);
                        }
                    } else {
                        // Offline, the create request is stored as a SyncObject keyed by the
                        // item's current event id, to be replayed later.
                        SyncObject store = new SyncObject(item.getEventId(), WebServiceURLs.CreateEvent.url,
                                WebServiceURLs.CreateEvent.method, DateUtils.getNowMillis(), json.toString(),
                                "EVENT_OBJ");
                        SessionHelper.saveModels(store);
                    }
                } catch (JSONException e) {
                    SyncObject store = new SyncObject(item.getEventId(), WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, DateUtils.getNowMillis(), json.toString(),
                            "EVENT_OBJ");
                    SessionHelper.saveModels(store);
                } finally {
                    // Runs whether the request was sent, queued or failed, so the goal is stored
                    // locally and streak reminders are rescheduled on each path.
                    EventDatabase eh = new EventDatabase(QCApplication.getInstance());
                    eh.saveEvent(item);
                    AppSyncManager.scheduleStreakReminders();
                }

            }
        }.execute();
    }

    @Override
    @SuppressWarnings("AssignmentToCollectionOrArrayFieldFromParameter")
    public void setItems(ArrayList<GoalEvent> goals) {
        // The current goal is recomputed after the list is replaced so it reflects the new items.
        super.setItems(goals);
        refreshCurrentGoal();
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingGoalsFinished);
    }

    @Override
    protected boolean canLoadMore() {

        // With a current person only that person's addGoal events count; without one, any addGoal
        // event does.
        EventDatabase ds = new EventDatabase(QCApplication.getInstance());
        if (PersonManager.getInstance().getCurrentPerson() != null) {
            final String selectedId = PersonManager.getInstance().getCurrentPerson().getJanrainId();
            return ds.hasEventForPerson(EventType.addGoal, selectedId);
        } else {
            return ds.hasEventType(EventType.addGoal);
        }
    }

    @Override
    protected void persistItem(final GoalEvent item) {
        // update goal to server
        new FetchTask() {
            @Override
            protected void performWork() {

                final WebServiceClient webServiceClient = new WebServiceClient();
                // Unlike onItemAdded this sends the add-goal payload to the update endpoint, with
                // the event id appended to its URL.
                final JSONObject json = EventPayloadBuilder.getInstance().buildAddGoalEvent(item, 1);
                final String URL = WebServiceURLs.UpdateEvent.url + item.getEventId();
                final String REQUEST_METHOD = WebServiceURLs.UpdateEvent.method;
                try {
                    if (QCApplication.getInstance().isNetworkConnected()) {
                        String response = webServiceClient.sendJson(URL, REQUEST_METHOD, json);
                        if (!TextUtils.isEmpty(response)) {
                            // Parsed only to check the reply is JSON; a JSONException here queues
                            // the same update for later, as when offline.
                            new JSONObject(response);
                        }
                    } else {
                        SyncObject store = new SyncObject(item.getEventId(), URL, REQUEST_METHOD,
                                DateUtils.getNowMillis(), json.toString(), "EVENT_OBJ");
                        SessionHelper.saveModels(store);
                    }
                } catch (JSONException e) {
                    SyncObject store = new SyncObject(item.getEventId(), URL, REQUEST_METHOD,
                            DateUtils.getNowMillis(), json.toString(), "EVENT_OBJ");
                    SessionHelper.saveModels(store);
                } finally {
                    // The local timestamp update happens on each path, sent or queued.
                    EventDatabase eh = new EventDatabase(QCApplication.getInstance());
                    eh.updateEventTimestamp(item);
                }


            }

        }.execute();
    }

    @Override
    protected ArrayList<GoalEvent> fetchItems() {
        EventDatabase ds = new EventDatabase(QCApplication.getInstance());
        // Requires a current person, whose id selects which addGoal events are returned.
        String personId = PersonManager.getInstance().getCurrentPerson().getJanrainId();
        ArrayList<QCEvent> list = ds.getEventsByTypeAndPerson(EventType.addGoal, personId);
        return GoalEvent.setRecipientList(list);
    }

}
