/*
 * Singleton that keeps milestone events, holding a visible subset next to the full list kept by
 * the AsyncList base. setItems, addMilestone and updateMilestone each re-run refreshVisible, which
 * keeps only milestones due today or later and sorts them by due date. Records are read from and
 * written to EventDatabase. updateMilestone also pushes the change to the web service, and queues
 * it through SessionHelper when offline or when the request fails with a JSON error. The start and
 * finish of a load are announced as app broadcasts.
 */
package com.pelletix.us.QuittersCircle.model.event.milestone2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MilestoneManager extends AsyncList {

    private static final String CLASS_NAME = "com.pelletix.us.QuittersCircle.model.event.milestone.b";

    /**
     * Holds the visible subset only; refreshVisible rebuilds it in place, while the full list
     * lives in the base class.
     */
    private final ArrayList<MilestoneEvent> milestones;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final MilestoneManager INSTANCE = new MilestoneManager();

    public static MilestoneManager getInstance() {
        return INSTANCE;
    }

    private MilestoneManager() {
        super();
        milestones = new ArrayList<>();
    }

    /**
     * Filter and sort all milestones to just the visible ones
     */
    @SuppressWarnings ("unchecked")
    final void refreshVisible() {
        // One snapshot of the current time is used for every item, so the filter is consistent
        // within a pass.
        long now = DateUtils.getNowMillis();
        milestones.clear();

        // add the events that are upcoming or occur today
        for (MilestoneEvent milestone : ((ArrayList<MilestoneEvent>) getItems())) {
            // Keeps milestones due in the future and any due on the same calendar day as now, even
            // earlier today; for example, one due at 08:00 stays visible at 15:00, while one due
            // yesterday is dropped.
            if (milestone.getDueDate() > now || DateUtils.isSameDay(now, milestone.getDueDate())) {
                milestones.add(milestone);
            }
        }

        // Sorts ascending by due date through MilestoneEvent.compareTo; the cast above assumes the
        // base holds only milestones.
        Collections.sort(milestones);
    }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMilestones);
    }

    public void addMilestone(final MilestoneEvent milestone) {

        // Adds to the list through the base class, which inserts the record.
        super.add(milestone);

        // Refreshed at once so the new milestone appears before the background save below
        // finishes.
        refreshVisible();

        // Writes the milestone to the database off the calling thread; there is no callback, so
        // callers are not told when the save completes or fails.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                EventDatabase db = new EventDatabase(QCApplication.getInstance());
                db.saveEvent(milestone);

                return null;
            }

        }.execute();

    }

    @Override
    protected void onItemAdded(Object item) {
        // Base-class hook for a newly added item, which stores it through insertRecord.
        insertRecord((MilestoneEvent) item);
    }

    @Override
    public void setItems(ArrayList items) {
        super.setItems(items);
        // Rebuilds the visible subset after the base list is replaced.
        refreshVisible();
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMilestonesFinished);
    }

    protected void insertRecord(MilestoneEvent milestone) {
        EventDatabase dbManager = new EventDatabase(QCApplication.getInstance());
        dbManager.saveEvent(milestone);
    }

    @Override
    protected void persistItem(Object item) {
        // Persisting an existing milestone only goes through updateEventTimestamp, not saveEvent.
        updateRecord((MilestoneEvent) item);
    }

    @Override
    protected ArrayList<MilestoneEvent> fetchItems() {
        EventDatabase dbManager = new EventDatabase(QCApplication.getInstance());
        // Loads only the current person's milestones, so getCurrentPerson must be non-null here,
        // unlike in canLoadMore, which checks for null.
        ArrayList<QCEvent> milestonesArr = dbManager.getEventsByTypeAndPerson(EventType.addMilestone, PersonManager.getInstance().getCurrentPerson().getJanrainId());
        ArrayList<MilestoneEvent> results = MilestoneEvent.setRecipientList(milestonesArr);
        return results;
    }

    protected void updateRecord(MilestoneEvent milestone) {
        EventDatabase dbManager = new EventDatabase(QCApplication.getInstance());
        dbManager.updateEventTimestamp(milestone);
    }

    public void saveItem(Object item) {
        addMilestone((MilestoneEvent) item);
    }

    @Override
    protected ArrayList<MilestoneEvent> loadCachedItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        // The cached load ignores the current person and returns every stored milestone.
        ArrayList<QCEvent> eventsArr = db.getEventsByType(EventType.addMilestone);
        ArrayList<MilestoneEvent> retVal = MilestoneEvent.setRecipientList(eventsArr);
        return retVal;
    }

    public void pushUpdate(Object item) {
        updateMilestone((MilestoneEvent) item);
    }

    public void updateMilestone(final MilestoneEvent milestone) {

        new FetchTask() {
            @Override
            protected void performWork() {
                final WebServiceClient serv = new WebServiceClient();

                // The event id is appended directly to the update URL.
                final String evntUrl = WebServiceURLs.UpdateEvent.url + milestone.getEventId();
                // The payload is built before the try block so the same JSON can be queued if
                // sending fails.
                final JSONObject args = EventPayloadBuilder.getInstance().buildAddMilestoneEvent(milestone, 1);

                try {
                    String temp;

                    if (QCApplication.getInstance().isNetworkConnected()) {
                        // network connected, push event creation immediately
                        temp = serv.sendJson(evntUrl, WebServiceURLs.UpdateEvent.method, args);
                        // An empty response skips parsing; a non-JSON body, or one without a
                        // status key, throws JSONException, and the update is then queued just as
                        // in the offline case.
                        if (!TextUtils.isEmpty(temp)) {
                            JSONObject obj = new JSONObject(temp);
                            temp = obj.getString("status");
                        }
                    } else {
                        // network not connected queue event for later
                        // throw exception here so we go to catch block and queue the event
                        throw new JSONException("");
                    }

                } catch (JSONException ex) {
                    // The queued sync record carries the URL, the method, the time it was queued
                    // and the serialized payload so the request can be replayed later.
                    SyncObject unsyncedObj = new SyncObject(milestone.getEventId(), evntUrl,
                            WebServiceURLs.UpdateEvent.method, DateUtils.getNowMillis(), args.toString(), "EVENT_OBJ");
                    SessionHelper.saveModels(unsyncedObj);
                } finally {
                    // Runs whether the send succeeded, was queued or threw something else, so the
                    // local timestamp and the visible list reflect the update in every case.
                    EventDatabase db = new EventDatabase(QCApplication.getInstance());
                    db.updateEventTimestamp(milestone);
                    refreshVisible();
                }

            }

        }.execute();
    }

    @Override
    protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        // With a current person, the check covers only that person's milestones; otherwise any
        // stored milestone counts.
        if (PersonManager.getInstance().getCurrentPerson() != null) {
            String personId = PersonManager.getInstance().getCurrentPerson().getJanrainId();
            boolean hasEvents = db.hasEventForPerson(EventType.addMilestone, personId);
            return hasEvents;
        } else {
            boolean hasEvents = db.hasEventType(EventType.addMilestone);
            return hasEvents;
        }
    }
}
