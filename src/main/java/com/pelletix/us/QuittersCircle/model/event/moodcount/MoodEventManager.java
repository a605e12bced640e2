/*
 * Keeps mood-and-count check-in events in an AsyncList and reads and writes them through the local
 * event database. The save method starts a background task that calls onItemAdded. That method
 * posts the event through SessionHelper, inserts it locally and records its mood type with
 * AppSyncManager. The persistItem method only rewrites the stored timestamp of an existing event.
 * Loading queries rows of type MoodAndCountUpdate, and load start and finish are each announced as
 * a message broadcast.
 */
package com.pelletix.us.QuittersCircle.model.event.moodcount;

import android.os.AsyncTask;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

/**
 * Local-database-backed list of MoodAndCountUpdate events. Each call opens a new EventDatabase.
 */
public class MoodEventManager extends AsyncList<MoodAndCountEvent> {

    private static final String TAG = "com.pelletix.us.QuittersCircle.model.event.b.b";

    private MoodEventManager(){ super(); }

    /**
     * Eagerly built singleton; the private constructor blocks other instances.
     */
    private static final MoodEventManager INSTANCE = new MoodEventManager();
    public static MoodEventManager getInstance() { return INSTANCE; }

    @Override
    protected void onItemAdded(MoodAndCountEvent mood) {
        // The check-in payload is built from the same event, and the database insert and mood
        // recording run only after createEvent returns.
        SessionHelper.createEvent(mood, EventPayloadBuilder.getInstance().buildCheckInEvent(mood));
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        db.saveEvent(mood);
        // Only the event's mood type is passed on, not the whole event.
        AppSyncManager.recordMood(mood.getMoodEventType());
    }

    @Override
    protected void persistItem(MoodAndCountEvent mood){
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        // Only the timestamp is written here; other changed fields of the event are not stored by
        // this call.
        db.updateEventTimestamp(mood);
    }


    /**
     * Does not call super.save. onItemAdded (post and database insert) runs on a background
     * AsyncTask. It returns before the write finishes and reports no result or failure.
     */
    public void save(final MoodAndCountEvent mood) { new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {

            // Runs on the AsyncTask worker thread, so the network post and database insert stay
            // off the thread that called save.
            onItemAdded(mood);

            return null;
        }


    } .execute(); }

    /**
     * Same local query as loadCachedItems.
     */
    @Override
    protected ArrayList<MoodAndCountEvent> fetchItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return MoodAndCountEvent.castList(db.getEventsByType(EventType.MoodAndCountUpdate));
    }
    @Override
    protected ArrayList<MoodAndCountEvent> loadCachedItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return MoodAndCountEvent.castList(db.getEventsByType(EventType.MoodAndCountUpdate));
    }

    /**
     * True while any MoodAndCountUpdate row exists.
     */
    @Override
    protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return db.hasEventType(EventType.MoodAndCountUpdate);
    }

    @Override
    protected void onLoadStart() {
        // This message and LoadingMoodEventsFinished in onLoadFinished bracket a load, letting
        // listeners tell when mood events are being fetched.
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMoodEvents);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMoodEventsFinished);
    }

}
