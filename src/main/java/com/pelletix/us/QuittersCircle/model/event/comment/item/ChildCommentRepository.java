/*
 * Keeps child comments as a list loaded from the local EventDatabase, with new ones also posted to
 * the web service. One eagerly created instance is shared through getInstance. saveEvent sends and
 * then stores each new comment on an AsyncTask thread. Reads take commentChild rows and convert
 * them with CommentChildEvent.setRecipientList. The AsyncList base calls the load, add and persist
 * hooks, and the load hooks broadcast start and finish messages.
 */
package com.pelletix.us.QuittersCircle.model.event.comment.item;

import android.os.AsyncTask;

import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentChildEvent;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildCommentRepository extends AsyncList<CommentChildEvent> {
    private static final String TAG = "com.pelletix.us.QuittersCircle.model.event.t.a.d";

    private static final ChildCommentRepository instance = new ChildCommentRepository();
    /**
     * Creation timestamps of events passed to saveEvent, appended in call order on the calling
     * thread; a repeated save adds a duplicate entry.
     */
    private final ArrayList<Long> ids = new ArrayList<>();

    private ChildCommentRepository() {
        super();
    }

    private void recordId(CommentChildEvent event) {
        ids.add(event.getCreatedTimestamp());
    }

    @Override
    protected void onLoadStart() {
        // CommentRepository broadcasts the same LoadingSmokes and LoadingSmokesFinished pair
        // around its loads.
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingSmokes);
    }

    public static ChildCommentRepository getInstance() {
        return instance;
    }

    @Override
    protected void onItemAdded(CommentChildEvent newItem) {
        insertEvent(newItem);
    }

    @Override
    protected void persistItem(CommentChildEvent uncheckedParams) {
        updateEvent(uncheckedParams);
    }

    /**
     * The send and database write run on the AsyncTask background thread, but recordId runs at
     * once on the calling thread. The timestamp is therefore recorded before the event is sent or
     * stored, whatever that work later does.
     */
    public void saveEvent (final CommentChildEvent newItem) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                onItemAdded(newItem);
                return null;
            }
        }.execute();
        recordId(newItem);
    }

    public void saveInBackground(CommentChildEvent uncheckedParams) {
        saveEvent(uncheckedParams);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingSmokesFinished);
    }

    protected void insertEvent(CommentChildEvent newItem) {
        // Sent to the web service first; the id from its Location (e.g. "/api/event/42" gives
        // "42") replaces the temporary one. A failed send keeps the temporary id.
        try {
            String response = new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method,
                    EventPayloadBuilder.getInstance().buildCommentEvent(newItem, false));
            if (!TextUtils.isEmpty(response)) {
                newItem.setEventId(new JSONObject(response).getString("location").split("/")[3]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after an empty response or a JSONException as well as after success, so the
        // comment is stored locally in each of those cases.
        EventDatabase eDB = new EventDatabase(QCApplication.getInstance());
        eDB.saveEvent(newItem);
    }

    protected void updateEvent(CommentChildEvent uncheckedParams) {
        EventDatabase eDB = new EventDatabase(QCApplication.getInstance());
        // This is the persistItem path from AsyncList; it hands the event to
        // EventDatabase.updateEventTimestamp.
        eDB.updateEventTimestamp(uncheckedParams);
    }

    @Override
    protected ArrayList<CommentChildEvent> fetchItems() {
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        // Uses getEventsByType, while loadCachedItems uses getEventsOfType. Both filter on
        // commentChild and convert through setRecipientList, so null rows become empty events.
        ArrayList<QCEvent> tempList = eventDatabase.getEventsByType(EventType.commentChild);
        ArrayList<CommentChildEvent> list = CommentChildEvent.setRecipientList(tempList);

        return list;
    }

    @Override
    protected ArrayList<CommentChildEvent> loadCachedItems() {
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        ArrayList<QCEvent> tempList = eventDatabase.getEventsOfType(EventType.commentChild);
        ArrayList<CommentChildEvent> list = CommentChildEvent.setRecipientList(tempList);

        return list;
    }

    @Override
    protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        // Whether more can be loaded depends only on the database reporting a CountUpdate event,
        // not on the comments themselves.
        return db.hasEventType(EventType.CountUpdate);
    }

    @Override
    public ArrayList<CommentChildEvent> getItems() {
        // Each call reloads the cached items from the database into the list before returning it.
        this.setItems(loadCachedItems());
        return this.items;
    }
}
