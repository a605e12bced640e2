/*
 * Sends one article event to the create-event endpoint on a background thread and then saves it
 * locally. The payload is built from the event and the user id. On a non-empty reply, the event id
 * is taken from the reply's location path and set on the event. The save in finally also runs
 * after a JSON parse error, but only when the event id is not empty.
 */
package com.pelletix.us.QuittersCircle.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEventManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCreateTask extends AsyncTask {

    private final String userId;
    private final ArticleEvent pendingEvent;

    public ActionCreateTask(ArticleEvent pendingEvent, String userId) {
        this.pendingEvent = pendingEvent;
        this.userId = userId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        WebServiceClient client = new WebServiceClient();
        try {
            JSONObject payload = EventPayloadBuilder.getInstance().buildArticleEvent(pendingEvent, userId);
            String response = client.sendJson(WebServiceURLs.CreateEvent.url,
                    WebServiceURLs.CreateEvent.method, payload);
            // An empty or null response skips parsing and leaves the event id unchanged.
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                String location = jsonObject.getString("location");
                // The event id is the fourth segment of the returned location path
                String eventId = location.split("/")[3];
                pendingEvent.setEventId(eventId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs both on success and after a JSONException.
            if (!pendingEvent.getEventId().equals("")) {
                ArticleEventManager.getInstance().saveArticle(pendingEvent);
            }
        }

        return null;
    }
}
