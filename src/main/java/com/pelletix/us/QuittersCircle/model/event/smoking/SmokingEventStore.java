/*
 * Manages cigarette count updates through a single shared AsyncList instance. loadBetween reads a
 * time range of CountUpdate events from EventDatabase and expands it into one event per cigarette
 * in loadedEvents, which getLoadedEvents returns. saveEvent and onItemAdded pass a new event to
 * SessionHelper.createEvent, save it locally and broadcast a refresh. add, updateEvent and
 * persistItem only go through writeUpdate. The public load and write methods run their database
 * work inside RefreshTask.performWork.
 */
package com.pelletix.us.QuittersCircle.model.event.smoking;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class SmokingEventStore extends AsyncList {

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final SmokingEventStore instance = new SmokingEventStore();
    final ArrayList<Long> loadedIds = new ArrayList<Long>();
    ArrayList<SmokingEvent> loadedEvents = new ArrayList<SmokingEvent>();


    private SmokingEventStore() {
    }


    /**
     * Static shortcut that asks EventDatabase for the day's count without touching this store's
     * loaded lists.
     */
    public static int countForDay(long time) {
        return EventDatabase.getCountForDay(time);
    }


    // Turns count updates into one event per cigarette; negative counts remove the latest ones.
    private ArrayList<SmokingEvent> expandEvents(ArrayList<SmokingEvent> events) {
        // Unit events carry only sentTime and position 1, with no ids, created timestamps or text
        // copied, and zero counts are skipped. For example, updates +2, +1, -2 yield a single
        // unit.
        ArrayList<SmokingEvent> array = new ArrayList<SmokingEvent>();
        int size = events.size();
        for (int i = 0; i < size; i++) {
            if (events.get(i).getPosition() > 0) {
                for (int r = 0; r < events.get(i).getPosition(); r++) {
                    SmokingEvent newSmokingEvent = new SmokingEvent();
                    newSmokingEvent.setSentTime(events.get(i).getSentTime());
                    newSmokingEvent.setPosition(1);
                    array.add(newSmokingEvent);
                }
            } else if (events.get(i).getPosition() < 0) {
                for (int q = 0; q < (-events.get(i).getPosition()); q++) {
                    if (array.size() > 0) {
                        array.remove(array.size() - 1);
                    }
                }
            }
        }
        return array;
    }


    public static SmokingEventStore getInstance() {
        return instance;
    }


    @Override protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingSmokes);
    }


    public void loadBetween(final long from, final long to) {
        RefreshTask loadTask = new RefreshTask() {
            @Override protected void performWork() {
                EventDatabase db = new EventDatabase(QCApplication.getInstance());
                ArrayList<SmokingEvent> savedResult = db.getCountUpdatesBetween(EventType.CountUpdate, from, to);
                // loadedEvents is replaced, not mutated, so a list obtained earlier from
                // getLoadedEvents keeps its old contents.
                loadedEvents = expandEvents(savedResult);
            }
        };
        loadTask.execute();
    }


    public void saveEvent(final SmokingEvent passedEvent) {
        RefreshTask downloadTask = new RefreshTask() {
            @Override protected void performWork() {
                writeEvent(passedEvent);
            }
        };
        downloadTask.execute();
    }


    /**
     * Writes on the calling thread, unlike saveEvent, which wraps the same call in a RefreshTask.
     */
    @Override protected void onItemAdded(Object item) {
        writeEvent((SmokingEvent) item);
    }


    @Override protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingSmokesFinished);
    }


    public void updateEvent(final SmokingEvent passedEvent) {
        new SmokingEventStore.RefreshTask() {
            @Override protected void performWork() {
                writeUpdate((SmokingEvent) passedEvent);
            }
        }.execute();
    }


    @Override protected void persistItem(Object item) {
        writeUpdate((SmokingEvent) item);
    }


    /**
     * Returns every stored CountUpdate event, unexpanded; loadCachedItems runs the same query.
     */
    @Override protected ArrayList<SmokingEvent> fetchItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        ArrayList<QCEvent> countUpdateEventArrayList =
                db.getEventsByType(EventType.CountUpdate);
        ArrayList<SmokingEvent> smokingEvents = SmokingEvent.toSmokingEvents(countUpdateEventArrayList);
        return smokingEvents;
    }


    /**
     * The order is server create first, then local save, then broadcast; if createEvent throws,
     * nothing is saved and no broadcast is sent.
     */
    protected void writeEvent(SmokingEvent QCEvent) {
        SessionHelper.createEvent(QCEvent, EventPayloadBuilder.getInstance().buildCheckInEvent(QCEvent));
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        db.saveEvent(QCEvent);
        // The daily reflection shows today's count, so its loader reloads.
        LocalBroadcastManager.getInstance(QCApplication.getInstance())
                .sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.DAILY_REFLECTION_REFRESH"));
    }


    /**
     * add goes through updateEvent and writeUpdate, not writeEvent, so it neither calls
     * SessionHelper nor broadcasts a refresh.
     */
    @Override public void add(Object item) {
        updateEvent((SmokingEvent) item);
    }


    @Override protected ArrayList<SmokingEvent> loadCachedItems() {
        EventDatabase db = new EventDatabase(
                QCApplication.getInstance());
        ArrayList<QCEvent> countUpdateEventArrayList =
                db.getEventsByType(EventType.CountUpdate);
        ArrayList<SmokingEvent> smokingEvents = SmokingEvent.toSmokingEvents(countUpdateEventArrayList);
        return smokingEvents;
    }


    protected void writeUpdate(SmokingEvent QCEvent) {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        db.updateEventTimestamp(QCEvent);
    }


    /**
     * More can load while the database holds any CountUpdate event.
     */
    @Override protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return db.hasEventType(EventType.CountUpdate);
    }


    public ArrayList<SmokingEvent> getLoadedEvents() {

        return loadedEvents;
    }

}
