/*
 * Supplies one shared list of quit tip events through AsyncList, with the local EventDatabase as
 * its store. The overridden hooks broadcast LoadingQuitTips and LoadingQuitTipsFinished around a
 * load. Cached and fetched items are both read as quitTipShare events and typed by
 * QuitTipEvent.setRecipientList. Added items are saved, and persisted items have their stored
 * timestamp updated. Each database access opens a new EventDatabase on the application instance.
 */
package com.pelletix.us.QuittersCircle.model.event.quittip;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class QuitTipLoader extends AsyncList {

    /**
     * Created eagerly with the class, and the private constructor blocks any other instance, so
     * getInstance always returns this loader.
     */
    private static final QuitTipLoader instance = new QuitTipLoader();

    private QuitTipLoader()
    {

    }

    public static QuitTipLoader getInstance() { return instance; }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingQuitTips);
    }

    /**
     * This has to call super.replaceLast. updateItem below delegates here, so calling it instead
     * would recurse without end.
     */
    public void updateTip(QuitTipEvent item) {
        super.replaceLast(item);
    }

    @Override
    protected void onItemAdded(Object o) {
        // The cast requires every added item to be a QuitTipEvent.
        insertTip((QuitTipEvent)o);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingQuitTipsFinished);
    }

    @Override
    protected boolean canLoadMore() {
        // True as soon as the database holds at least one quitTipShare event.
        return new EventDatabase(QCApplication.getInstance()).hasEventType(EventType.quitTipShare);
    }

    protected void insertTip(QuitTipEvent tip) {
        new EventDatabase(QCApplication.getInstance()).saveEvent(tip);
    }

    @Override
    protected void persistItem(Object o) {
        deleteTip((QuitTipEvent)o);
    }

    protected void deleteTip(QuitTipEvent tip) {
        new EventDatabase(QCApplication.getInstance()).updateEventTimestamp(tip);
    }

    /**
     * Takes Object to match the untyped list items, and an argument that is not a QuitTipEvent
     * throws ClassCastException.
     */
    public void updateItem(Object o) {
        updateTip((QuitTipEvent)o);
    }

    @Override
    protected ArrayList<QuitTipEvent> loadCachedItems()
    {
        return QuitTipEvent.setRecipientList(new EventDatabase(QCApplication.getInstance()).getEventsByType(EventType.quitTipShare));
    }

    @Override
    protected ArrayList<QuitTipEvent> fetchItems()
    {
        return QuitTipEvent.setRecipientList(new EventDatabase(QCApplication.getInstance()).getEventsByType(EventType.quitTipShare));
    }
}
