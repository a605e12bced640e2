package com.pelletix.us.QuittersCircle.webservice;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.janrain.android.Jump;
import com.janrain.android.a.a_2;
import com.janrain.android.a.c;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.SyncTable;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionHelper {

    /**
     * Expects a JSON object whose "location" string has at least four slash-separated parts. For
     * example, "/a/b/42" splits into "", "a", "b", "42" and yields "42". A null or empty result
     * returns "". A missing key or fewer parts throws.
     */
    public static String parseLocationId(final String result) throws JSONException {
        String locationId = "";
        if(!TextUtils.isEmpty(result)){
            final JSONObject reader = new JSONObject(result);
            final String location = reader.getString("location");
            final String[] split = location.split("/");
            locationId = split[3];
        }
        return locationId;
    }


    /**
     * Calls {@link LoginCallback#onSignedOut()} when Jump has no user object; otherwise
     * starts the Janrain request and forwards its result to the callback.
     */
    public static void requestSignIn(final LoginCallback callback) {
        // When there is no user object, only onSignedOut is called and no request is started.
        if (Jump.o() == null) {
            callback.onSignedOut();
            return;
        }
        if (Jump.l() == null) {
            a_2.a();
        }
        Jump.o().a(new a_2.a_3() {

            @Override
            public void a() {
                callback.onSuccess();
            }

            @Override
            public void a(c error) {
                callback.onFailure(error);
            }
        });

    }

    public interface LoginCallback {
        void onSuccess();
        void onFailure(c failure);
        void onSignedOut();
    }

    /**
     * The unsynced flag is set on the calling thread before the background save runs, so it is
     * already true while the save may still be pending.
     */
    public static void saveModels(final SyncObject...  models){
        SharedPreferencesStore.setDataUnsynced(true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new SyncTable(QCApplication.getInstance()).saveEvents(models);
                return null;
            }
        }.execute();
    }

    /**
     * Creates a new event on the web service and gives it the id from the reply's Location. Offline,
     * or when no id comes back, the payload is queued for DataSyncIntentService under the event's
     * own id. Sends on the calling thread; true when the event was created.
     */
    public static boolean createEvent(final QCEvent event, final JSONObject payload) {
        try {
            if (QCApplication.getInstance().isNetworkConnected()) {
                String addedId = parseLocationId(new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url,
                        WebServiceURLs.CreateEvent.method, payload));
                if (!addedId.isEmpty()) {
                    event.setEventId(addedId);
                    return true;
                }
            }
        } catch (JSONException | RuntimeException e) {
        }
        saveModels(new SyncObject(event.getEventId(), WebServiceURLs.CreateEvent.url,
                WebServiceURLs.CreateEvent.method, DateUtils.getNowMillis(), payload.toString(), "EVENT_OBJ"));
        return false;
    }
}
