/*
 * Serves the single list of doctor visit events, backed by EventDatabase. fetchItems reads every
 * stored visitedDoctor event and casts the rows to DoctorVisitEvent through setRecipientList.
 * onItemAdded inserts a new event, while persistItem only calls updateEventTimestamp. save runs
 * the insert on a background AsyncTask so the caller's thread does not block on the database.
 */
package com.pelletix.us.QuittersCircle.model.event.doctor;

import android.os.AsyncTask;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

public class DoctorVisitEventDao extends AsyncList<DoctorVisitEvent> {
    /**
     * Created eagerly, and the private constructor keeps this the only instance.
     */
    private static final DoctorVisitEventDao INSTANCE = new DoctorVisitEventDao();

    private DoctorVisitEventDao() { }

    public static DoctorVisitEventDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean canLoadMore() {
        // The whole list comes from one fetchItems query, so there is never a further page to
        // load.
        return false;
    }

    @Override
    protected ArrayList<DoctorVisitEvent> fetchItems() {
        // A new EventDatabase is opened on each call, with the application object as context.
        EventDatabase eventDb = new EventDatabase(QCApplication.getInstance());
        ArrayList<QCEvent> vEvents = eventDb.getEventsByType(EventType.visitedDoctor);
        return DoctorVisitEvent.setRecipientList(vEvents);
    }

    @Override
    protected void persistItem(DoctorVisitEvent item) {
        final EventDatabase eventDb = new EventDatabase(QCApplication.getInstance());
        eventDb.updateEventTimestamp(item);
    }

    @Override
    protected void onItemAdded(DoctorVisitEvent item) {
        final EventDatabase eventDb = new EventDatabase(QCApplication.getInstance());
        eventDb.saveEvent(item);
    }

    @Override
    protected void onLoadStart() {
    }

    @Override
    protected void onLoadFinished() {
    }

    @Override
    protected ArrayList<DoctorVisitEvent> loadCachedItems() {
        return null;
    }

    public void save(final DoctorVisitEvent item) {
        // save returns before the write finishes and reports no result or error back to the
        // caller.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                onItemAdded(item);
                return null;
            }
        }.execute();
    }
}
