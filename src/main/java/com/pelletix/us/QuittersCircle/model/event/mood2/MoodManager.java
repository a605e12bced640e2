/*
 * Singleton that loads and stores mood check-in events through the AsyncList base. It reads every
 * MoodUpdate event from EventDatabase, whoever the current person is. Adding a mood runs
 * insertRecord, which posts the mood to the web service, saves it locally and records its type for
 * app sync, in that order. Persisting an existing mood updates only its stored timestamp. The
 * start and finish of a load are announced as app broadcasts.
 */
package com.pelletix.us.QuittersCircle.model.event.mood2;

import android.os.AsyncTask;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class MoodManager extends AsyncList {

    private static final MoodManager INSTANCE = new MoodManager();

    public static MoodManager getInstance() {
        return INSTANCE;
    }

    private MoodManager() {
    }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMoodEvents);
    }

    /**
     * Posts and stores the mood on a background thread; the in-memory list is not updated here.
     */
    public void addMood(final MoodEvent mood) {
        // Nothing is returned or signalled on completion, so callers learn nothing of success or
        // failure.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                insertRecord(mood);

                return null;
            }

        }.execute();
    }

    @Override
    protected void onItemAdded(Object item) {
        insertRecord((MoodEvent) item);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMoodEventsFinished);
    }

    protected void insertRecord(MoodEvent mood) {
        // The server request is issued before the local save, with the check-in payload built from
        // the mood.
        SessionHelper.createEvent(mood, EventPayloadBuilder.getInstance().buildCheckInEvent(mood));
        EventDatabase dbManager = new EventDatabase(QCApplication.getInstance());
        dbManager.saveEvent(mood);
        // The mood type is recorded last, after both writes.
        AppSyncManager.recordMood(mood.getMoodEventType());
    }

    @Override
    protected void persistItem(Object item) {
        // Persisting an existing mood calls updateEventTimestamp rather than saveEvent.
        updateRecord((MoodEvent) item);
    }

    @Override
    protected ArrayList<MoodEvent> fetchItems() {
        EventDatabase dbManager = new EventDatabase(QCApplication.getInstance());
        // Fetching and the cached load both return every stored mood, not just the current
        // person's.
        ArrayList<QCEvent> moodsArr = dbManager.getEventsByType(EventType.MoodUpdate);
        ArrayList<MoodEvent> results = MoodEvent.setRecipientList(moodsArr);
        return results;
    }

    protected void updateRecord(MoodEvent mood) {
        EventDatabase dbManager = new EventDatabase(QCApplication.getInstance());
        dbManager.updateEventTimestamp(mood);
    }

    public void saveItem(Object item) {
        addMood((MoodEvent) item);
    }

    @Override
    protected ArrayList<MoodEvent> loadCachedItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        ArrayList<QCEvent> eventsArr = db.getEventsByType(EventType.MoodUpdate);
        ArrayList<MoodEvent> retVal = MoodEvent.setRecipientList(eventsArr);
        return retVal;
    }

    @Override
    protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        // True when any mood event is stored.
        boolean hasEvents = db.hasEventType(EventType.MoodUpdate);
        return hasEvents;
    }
}
