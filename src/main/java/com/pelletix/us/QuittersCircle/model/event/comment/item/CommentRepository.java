/*
 * Holds top-level comments as a list loaded from the local EventDatabase, with new ones also
 * posted to the web service. One eagerly created instance is shared through getInstance. saveEvent
 * sends and then stores each new comment on an AsyncTask thread. Reads take Comment rows and
 * convert them with CommentEvent.setRecipientList. The AsyncList base calls the load, add and
 * persist hooks, and the load hooks broadcast start and finish messages.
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
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentRepository extends AsyncList<CommentEvent> {
    private static final String TAG = "com.pelletix.us.QuittersCircle.model.event.t.a.e";

    private static final CommentRepository instance = new CommentRepository();
    /**
     * Creation timestamps of events given to saveEvent, appended in call order on the calling
     * thread; saving the same event twice adds it twice.
     */
    private final ArrayList<Long> ids = new ArrayList<>();

    private CommentRepository() {
        super();
    }

    private void recordId(CommentEvent event) {
        ids.add(event.getCreatedTimestamp());
    }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingSmokes);
    }

    public static CommentRepository getInstance() {
        return instance;
    }

    @Override
    protected void onItemAdded(CommentEvent newItem) {
        insertEvent(newItem);
    }

    @Override
    protected void persistItem(CommentEvent uncheckedParams) {
        updateEvent(uncheckedParams);
    }

    /**
     * The web call and local save run on a background AsyncTask, but recordId runs immediately on
     * the caller's thread. The timestamp is therefore listed before the event is sent or stored.
     */
    public void saveEvent (final CommentEvent newItem) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                onItemAdded(newItem);
                return null;
            }
        }.execute();
        recordId(newItem);
    }

    public void saveInBackground(CommentEvent uncheckedParams) {
        saveEvent(uncheckedParams);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingSmokesFinished);
    }

    protected void insertEvent(CommentEvent newItem) {
        // Sent to the web service first; the id from its Location (e.g. "/api/event/42" gives
        // "42") replaces the temporary one. A failed send keeps the temporary id.
        try {
            String response = new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method,
                    EventPayloadBuilder.getInstance().buildCommentEvent(newItem, true));
            if (!TextUtils.isEmpty(response)) {
                newItem.setEventId(new JSONObject(response).getString("location").split("/")[3]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after success, after an empty response and after a caught JSONException alike, so
        // the comment is always saved locally in those cases.
        EventDatabase eDB = new EventDatabase(QCApplication.getInstance());
        eDB.saveEvent(newItem);
    }

    protected void updateEvent(CommentEvent uncheckedParams) {
        EventDatabase eDB = new EventDatabase(QCApplication.getInstance());
        // The persistItem path from AsyncList ends here, passing the event to
        // EventDatabase.updateEventTimestamp.
        eDB.updateEventTimestamp(uncheckedParams);
    }

    @Override
    protected ArrayList<CommentEvent> fetchItems() {
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        // Reads with getEventsByType, whereas loadCachedItems reads with getEventsOfType. Both are
        // filtered to Comment and converted by setRecipientList.
        ArrayList<QCEvent> tempList = eventDatabase.getEventsByType(EventType.Comment);
        ArrayList<CommentEvent> list = CommentEvent.setRecipientList(tempList);

        return list;
    }

    @Override
    protected ArrayList<CommentEvent> loadCachedItems() {
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        ArrayList<QCEvent> tempList = eventDatabase.getEventsOfType(EventType.Comment);
        ArrayList<CommentEvent> list = CommentEvent.setRecipientList(tempList);

        return list;
    }

    @Override
    protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        // Further loading hinges only on the database reporting a CountUpdate event.
        return db.hasEventType(EventType.CountUpdate);
    }

    @Override
    public ArrayList<CommentEvent> getItems() {
        // Every call reloads cached items from the database into the list before returning it.
        this.setItems(loadCachedItems());
        return this.items;
    }
}
