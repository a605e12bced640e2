/*
 * Keeps one shared InnerCircleShareSync, an AsyncList of share events backed by EventDatabase. Its
 * overridden hooks broadcast start and finish messages through QCApplication, save new shares,
 * update stored timestamps, and read all stored inner-circle share events as both fetched and
 * cached items.
 */
package com.pelletix.us.QuittersCircle.model.event.share;

import android.os.AsyncTask;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class InnerCircleShareSync extends AsyncList<InnerCircleShareEvent> {
    /**
     * Created eagerly and exposed through getInstance; the private constructor prevents other
     * instances.
     */
    private static final InnerCircleShareSync instance = new InnerCircleShareSync();

    private InnerCircleShareSync() {
    }

    public static InnerCircleShareSync getInstance() {
        return instance;
    }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.ShareSmokeTxt);
    }

    @Override
    protected void onItemAdded(InnerCircleShareEvent share) {
        // Each call opens a new EventDatabase on the application context and saves the share.
        new EventDatabase(QCApplication.getInstance()).saveEvent(share);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.ShareSmokeTxtFinished);
    }

    @Override
    protected void persistItem(InnerCircleShareEvent share) {
        new EventDatabase(QCApplication.getInstance()).updateEventTimestamp(share);
    }

    @Override
    protected ArrayList<InnerCircleShareEvent> fetchItems() {
        // Reads every stored innerCircleShare event and casts it through setRecipientList, so a
        // null row becomes an empty share.
        return InnerCircleShareEvent.setRecipientList(new EventDatabase(QCApplication.getInstance()).getEventsByType(EventType.innerCircleShare));
    }

    /**
     * The save runs on an AsyncTask background thread, so this returns before the share is
     * written.
     */
    public void submitShare(final InnerCircleShareEvent share) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                onItemAdded(share);
                return null;
            }
        }.execute();
    }

    @Override
    protected ArrayList<InnerCircleShareEvent> loadCachedItems() {
        return InnerCircleShareEvent.setRecipientList(new EventDatabase(QCApplication.getInstance()).getEventsByType(EventType.innerCircleShare));
    }

    @Override
    protected boolean canLoadMore() {
        // True whenever at least one innerCircleShare event is stored, and false when there are
        // none.
        if (new EventDatabase(QCApplication.getInstance()).hasEventType(EventType.innerCircleShare)) {
            return true;
        } else {
            return false;
        }
    }
}
