/*
 * Singleton AsyncList for quit-fund events whose only real work is local: canLoadMore checks the
 * event database for createQuitFund events and persistItem updates an event's timestamp there. It
 * supplies no items itself, returning null from loadCachedItems and fetchItems, and syncEvent runs
 * persistItem on a FetchTask.
 */
package com.pelletix.us.QuittersCircle.model.event.quitfund;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;

import java.util.ArrayList;

public class QuitFundManager extends AsyncList<CreateQuitFundEvent> {
    private static final QuitFundManager instance = new QuitFundManager();

    private QuitFundManager() {}

    public static QuitFundManager getInstance() {

        return instance;
    }

    @Override
    protected boolean canLoadMore() {
        EventDatabase ds = new EventDatabase(QCApplication.getInstance());
        return ds.hasEventType(EventType.createQuitFund);
    }

    @Override
    protected ArrayList<CreateQuitFundEvent> loadCachedItems() {
        return null;
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void persistItem(CreateQuitFundEvent item) {
        EventDatabase ds = new EventDatabase(QCApplication.getInstance());
        ds.updateEventTimestamp(item);
    }

    @Override
    protected void onItemAdded(CreateQuitFundEvent item) {


    }

    /**
     * Hands the database update to a FetchTask, so the caller returns before it runs.
     */
    public void syncEvent(final CreateQuitFundEvent item) {
        new FetchTask() {
            @Override
            protected void performWork() {
                persistItem(item);
            }

        }.execute();
    }

    @Override
    protected ArrayList<CreateQuitFundEvent> fetchItems() {
        return null;
    }

    @Override
    protected void onLoadFinished() {

    }
}
