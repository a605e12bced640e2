/*
 * Sends one quit-card event to the create-event endpoint on a background thread and then passes
 * the card to the quit-card loader. The event id is the fourth '/'-separated segment of the
 * reply's location. updateCard runs in finally with no id check, so the card is passed on whether
 * the request gave an id, returned nothing, or failed JSON parsing.
 */
package com.pelletix.us.QuittersCircle.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCreateTask extends AsyncTask {

    private final String userId;
    private final QuitCardEvent pendingInvite;

    public ItemCreateTask(QuitCardEvent pendingInvite, String userId) {
        this.pendingInvite = pendingInvite;
        this.userId = userId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        WebServiceClient client = new WebServiceClient();
        try {
            JSONObject payload = EventPayloadBuilder.getInstance().buildQuitCardEvent(pendingInvite, userId);
            String response = client.sendJson(WebServiceURLs.CreateEvent.url,
                    WebServiceURLs.CreateEvent.method, payload);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                String location = jsonObject.getString("location");
                // Example: the location "/v1/events/abc" splits into "", "v1", "events", "abc", so
                // the id is "abc".
                String eventId = location.split("/")[3];
                pendingInvite.setEventId(eventId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            QuitCardLoader.getInstance().updateCard(pendingInvite);
        }

        return null;
    }
}
