/*
 * Supplies one shared list of quit card events through AsyncList, with the local EventDatabase as
 * its store. The overridden hooks broadcast LoadingQuitCards and LoadingQuitCardsFinished around a
 * load. Cached and fetched items are both read as quitCardShare events and typed by
 * QuitCardEvent.setRecipientList. Added items are saved, and persisted items have their stored
 * timestamp updated. Each database access opens a new EventDatabase on the application instance.
 */
package com.pelletix.us.QuittersCircle.model.event.quitcard;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class QuitCardLoader extends AsyncList {

    /**
     * Created eagerly with the class, and the private constructor blocks any other instance, so
     * getInstance always returns this loader.
     */
    private static final QuitCardLoader instance = new QuitCardLoader();

    private QuitCardLoader()
    {

    }

    public static QuitCardLoader getInstance() { return instance; }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingQuitCards);
    }

    /**
     * This has to call super.replaceLast. updateItem below delegates here, so calling it instead
     * would recurse without end.
     */
    public void updateCard(QuitCardEvent item) {
        super.replaceLast(item);
    }

    @Override
    protected void onItemAdded(Object o) {
        // The cast requires every added item to be a QuitCardEvent.
        insertCard((QuitCardEvent)o);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingQuitCardsFinished);
    }

    @Override
    protected boolean canLoadMore() {
        // True as soon as the database holds at least one quitCardShare event.
        return new EventDatabase(QCApplication.getInstance()).hasEventType(EventType.quitCardShare);
    }

    protected void insertCard(QuitCardEvent card) {
        new EventDatabase(QCApplication.getInstance()).saveEvent(card);
    }

    @Override
    protected void persistItem(Object o) {
        deleteCard((QuitCardEvent)o);
    }

    protected void deleteCard(QuitCardEvent card) {
        new EventDatabase(QCApplication.getInstance()).updateEventTimestamp(card);
    }

    /**
     * Takes Object to match the untyped list items, and an argument that is not a QuitCardEvent
     * throws ClassCastException.
     */
    public void updateItem(Object o) {
        updateCard((QuitCardEvent)o);
    }

    @Override
    protected ArrayList<QuitCardEvent> loadCachedItems()
    {
        return QuitCardEvent.setRecipientList(new EventDatabase(QCApplication.getInstance()).getEventsByType(EventType.quitCardShare));
    }

    @Override
    protected ArrayList<QuitCardEvent> fetchItems()
    {
        return QuitCardEvent.setRecipientList(new EventDatabase(QCApplication.getInstance()).getEventsByType(EventType.quitCardShare));
    }
}
