package com.pelletix.us.QuittersCircle.database;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.SyncTable;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.network.NetworkChangedReviever;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link JobIntentService} subclass that sends pending sync records
 * on a separate worker thread.
 */
public class DataSyncIntentService extends JobIntentService {


    private static final String TAG = DataSyncIntentService.class.getCanonicalName();

    @Override
    protected void onHandleWork(Intent intent) {
        syncPendingData();
    }

    /**
     * Enqueues the given intent for this service.
     *
     * @param context context
     * @param intent  intent
     */
    public static void start(Context context, Intent intent) {
        // The job id must stay 1030 for every enqueue of this class.
        enqueueWork(context, DataSyncIntentService.class, 1030, intent);
    }

    /**
     * Sends each pending sync record and removes it from the sync table.
     *
     * @param syncEvents the pending records
     * @return the responses received
     */
    private ArrayList<String> syncEvents(ArrayList<SyncObject> syncEvents) {
        // Responses are collected in send order. A record whose payload does not parse is logged,
        // skipped and kept in the sync table. Any other exception is logged and stops the loop:
        // records already processed are gone from the sync table, and the rest stay for the next run.
        ArrayList<String> syncedMessages = new ArrayList<>();

        try {
            WebServiceClient webServiceClient = new WebServiceClient();
            RESTUtil service = new RESTUtil("EventWebService");

            for (SyncObject syncObject : syncEvents) {

                String response = "";
                // UpdateEvent records are posted through RESTUtil and leave the response as an
                // empty string. All other records are sent as JSON and their response is reduced
                // by parseLocationId.
                if (syncObject.method.equals(WebServiceURLs.UpdateEvent.method)) {
                    service.startPost(syncObject.url, syncObject.method, syncObject.payload, QCApplication.getInstance());
                } else {
                    // The payload must parse as a JSON object. A record that does not parse is
                    // skipped.
                    JSONObject request;
                    try {
                        request = new JSONObject(syncObject.payload);
                    } catch (JSONException e) {
                        Log.e(TAG, "Sync record payload is not a JSON object", e);
                        continue;
                    }
                    response = webServiceClient.sendJson(syncObject.url, syncObject.method, request);
                    response = SessionHelper.parseLocationId(response);

                }
                syncedMessages.add(response);
                storeSyncResponse(syncObject, response);
                removeSyncRecord(syncObject);

            }
        } catch (Exception e) {
            Log.e(TAG, "Sync stopped; remaining records kept for the next run", e);
        }
        return syncedMessages;
    }

    /**
     * Deletes the given record from the sync table.
     *
     * @param syncObject the record to delete
     */
    private void removeSyncRecord(SyncObject syncObject) {

        SyncTable syncTable = new SyncTable(QCApplication.getInstance());
        syncTable.deleteEvent(syncObject);
    }

    private void storeSyncResponse(SyncObject syncObject, String response) {

        SyncTable syncTable = new SyncTable(QCApplication.getInstance());
        // eventId must not be null, since isEmpty() on null throws and stops syncEvents. An
        // UpdateEvent record gets no new id (its response stays empty), so it keeps its own.
        if (!syncObject.eventId.isEmpty() && !response.isEmpty()) {
            syncTable.updateEventId(syncObject, response);
        }
    }

    private void syncPendingData() {
        // When offline, nothing is loaded. Instead, the connectivity receiver is enabled.
        if (QCApplication.getInstance().isNetworkConnected()) {
            ArrayList<SyncObject> pendingObjects = loadPendingRecords();
            syncEvents(pendingObjects);
            // Once every queued record has been sent, nothing is left unsynced.
            if (loadPendingRecords().isEmpty()) {
                SharedPreferencesStore.setDataUnsynced(false);
            }
        } else {
            NetworkChangedReviever.enableReceiver(QCApplication.getInstance(), NetworkChangedReviever.class);
        }
    }

    private ArrayList<SyncObject> loadPendingRecords() {

        SyncTable syncTable = new SyncTable(QCApplication.getInstance());

        return syncTable.getEvents();

    }

}
