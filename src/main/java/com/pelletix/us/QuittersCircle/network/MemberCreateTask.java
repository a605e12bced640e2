/*
 * Sends one quit-tip event to the create-event endpoint on a background thread and then passes the
 * tip to the quit-tip loader. The server id is read from the reply's location path when the reply
 * is non-empty. The loader update runs in finally, so it happens whatever the request's outcome.
 */
package com.pelletix.us.QuittersCircle.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCreateTask extends AsyncTask {

    private final String userId;
    private final QuitTipEvent pendingMember;

    public MemberCreateTask(QuitTipEvent pendingMember, String userId) {
        this.pendingMember = pendingMember;
        this.userId = userId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        WebServiceClient client = new WebServiceClient();

        try {
            JSONObject payload = EventPayloadBuilder.getInstance().buildQuitTipEvent(pendingMember, userId);
            String response = client.sendJson(WebServiceURLs.CreateEvent.url,
                    WebServiceURLs.CreateEvent.method, payload);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                String location = jsonObject.getString("location");
                // The location needs at least four segments. A shorter one throws
                // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle,
                // although finally still runs.
                String eventId = location.split("/")[3];
                pendingMember.setEventId(eventId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The loader receives the tip whether or not it got a server id.
            QuitTipLoader.getInstance().updateTip(pendingMember);
        }

        return null;
    }
}
