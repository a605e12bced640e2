/*
 * Blocking and background helpers for the Wearable data layer: putting, deleting and reading data
 * items, and sending a message to every reachable node with a given capability. Each Sync method
 * has a Context overload that connects its own GoogleApiClient, delegates to the client overload
 * and disconnects. The client overload checks the client and path, adds a missing leading slash
 * and awaits most results with a five-second timeout. Every blocking method throws a
 * RuntimeException on the main thread. The Async methods pack their arguments into an Object array
 * for an AsyncTask whose doInBackground calls a Sync method and whose onPostExecute reports to the
 * callback by request id.
 */
package com.pelletix.wear;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class WearDataClient {

    // ================================================================================================================
    // :: Static Helper Logic

    /**
     * Timeout in milliseconds for connecting the client and for awaiting pending results (5 seconds).
     */
    private static long timeoutMs = 5000;

    private static boolean isOnMainThread() {
        // Compares threads rather than loopers, so a background thread that has its own looper
        // still counts as off the main thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Returns a client whose connect succeeded, or null after disconnecting one that failed or
     * timed out; the caller owns a returned client and must disconnect it.
     */
    public static GoogleApiClient connectSync(Context context) {

        if (isOnMainThread()) {
            throw new RuntimeException("connectToApiClientSynchronous() is a blocking call that should not be called on the main UI thread. Either move this call to a background thread or call connectToApiClientAsynchronous() instead.");
        }

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();

        ConnectionResult connectionResult = googleApiClient.blockingConnect(timeoutMs, TimeUnit.MILLISECONDS);

        if (!connectionResult.isSuccess()) {
            googleApiClient.disconnect();
            return null;
        }

        return googleApiClient;
    }

    private static boolean isClientReady(GoogleApiClient googleApiClient) {
        // The client overloads accept clients built elsewhere, so besides being connected the
        // client must have Wearable.API among its connected APIs.
        return googleApiClient.isConnected() && googleApiClient.hasConnectedApi(Wearable.API);
    }

    // ================================================================================================================
    // :: Delete Data Item

    public interface ResultCallback {
        /**
         * Both methods run on the main thread from onPostExecute and receive the requestId given
         * to the Async call, so one callback can tell concurrent requests apart.
         */
        void onSuccess(int requestId);
        void onFailure(int requestId);
    }

    /**
     * Returns at once; callback may be null, in which case the outcome is dropped.
     */
    public static void deleteDataMapAsync(Context context, String path, int requestId, ResultCallback callback) {
        DataOperationTask.startDeleteDataMap(context, path, requestId, callback);
    }

    public static boolean deleteDataMapSync(Context context, String path) {

        if (isOnMainThread()) {
            throw new RuntimeException("deleteDataMapSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call deleteDataMapAsynchronous() instead.");
        }

        GoogleApiClient googleApiClient = connectSync(context);

        if (googleApiClient == null) {
            return false;
        } else {
            boolean success = deleteDataMapSync(googleApiClient, path);
            // This overload owns the connection, so it disconnects after the delete whether it
            // succeeded or not.
            googleApiClient.disconnect();
            return success;
        }
    }

    public static boolean deleteDataMapSync(GoogleApiClient googleApiClient, String path) {

        if (isOnMainThread()) {
            throw new RuntimeException("deleteDataMapSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call deleteDataMapAsynchronous() instead.");
        }

        // path must be non-null and non-empty; a path of just "/" passes this check.
        if (!isClientReady(googleApiClient) || path.length() == 0) {
            return false;
        }

        // For example "settings" becomes "/settings".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        // No authority is set, so the URI wear:/settings names that path on any node rather than
        // on one node, unlike the read in getDataMapSync.
        Uri uri = new Uri.Builder().scheme("wear").path(path).build();

        if (uri != null) {
            // await blocks up to timeoutMs; a timeout comes back as a result with an unsuccessful
            // status, so the method returns false instead of throwing.
            DataApi.DeleteDataItemsResult result = Wearable.DataApi.deleteDataItems(googleApiClient, uri).await(timeoutMs, TimeUnit.MILLISECONDS);
            return result.getStatus().isSuccess();
        }

        return false;
    }

    // ================================================================================================================
    // :: Put Data Item

    public static void putDataMapAsync(Context context, String path, DataMap dataMap, int requestId, ResultCallback callback) {
        DataOperationTask.startPutDataMap(context, path, dataMap, requestId, callback);
    }

    public static boolean putDataMapSync(Context context, String path, DataMap dataMap) {

        if (isOnMainThread()) {
            throw new RuntimeException("putDataMapSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call putDataMapAsynchronous() instead.");
        }

        GoogleApiClient googleApiClient = connectSync(context);

        if (googleApiClient == null) {
            return false;
        } else {

            boolean success = putDataMapSync(googleApiClient, path, dataMap);
            googleApiClient.disconnect();
            return success;
        }
    }

    public static boolean putDataMapSync(GoogleApiClient googleApiClient, String path, DataMap dataMap) {

        if (isOnMainThread()) {
            throw new RuntimeException("putDataMapSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call putDataMapAsynchronous() instead.");
        }

        if (!isClientReady(googleApiClient) || path.length() == 0) {
            return false;
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
        // The caller's entries are added to the map that PutDataMapRequest.create made for this
        // path; that request is what gets written.
        dataMapRequest.getDataMap().putAll(dataMap);

        // A timeout or error status returns false.
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, dataMapRequest.asPutDataRequest()).await(timeoutMs, TimeUnit.MILLISECONDS);

        return result.getStatus().isSuccess();
    }

    // ================================================================================================================
    // :: Broadcast Message

    public static void broadcastMessageAsync(Context context, String nodeCapability, String path, byte[] data, boolean limitToNearbyNodes, int requestId, ResultCallback callback) {
        MessageSendTask.startBroadcastMessage(context, nodeCapability, path, data, limitToNearbyNodes, requestId, callback);
    }

    public static boolean broadcastMessageSync(Context context, String nodeCapability, String path, byte[] data, boolean limitToNearbyNodes) {

        if (isOnMainThread()) {
            throw new RuntimeException("broadcastMessageSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call broadcastMessageAsynchronous() instead.");
        }

        GoogleApiClient googleApiClient = connectSync(context);

        if (googleApiClient == null) {
            return false;
        } else {
            boolean success = broadcastMessageSync(googleApiClient, nodeCapability, path, data, limitToNearbyNodes);
            googleApiClient.disconnect();
            return success;
        }
    }

    public static boolean broadcastMessageSync(GoogleApiClient googleApiClient, String nodeCapability, String path, byte[] data, boolean limitToNearbyNodes) {

        if (isOnMainThread()) {
            throw new RuntimeException("broadcastMessageSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call broadcastMessageAsynchronous() instead.");
        }

        // nodeCapability and path must both be non-empty; data may be null, which the Async path
        // passes when the payload is empty.
        if (!isClientReady(googleApiClient) || nodeCapability.length() == 0 || path.length() == 0) {
            return false;
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        // FILTER_REACHABLE limits the lookup to nodes currently reachable that advertise the
        // capability, waiting up to timeoutMs.
        CapabilityApi.GetCapabilityResult result = Wearable.CapabilityApi.getCapability(googleApiClient, nodeCapability, CapabilityApi.FILTER_REACHABLE).await(timeoutMs, TimeUnit.MILLISECONDS);

        // A successful lookup that finds zero nodes still returns false.
        if (result.getStatus().isSuccess() && result.getCapability().getNodes().size() != 0) {

            boolean success = false;

            for (Node node : result.getCapability().getNodes()) {

                // With limitToNearbyNodes, nodes whose isNearby is false are skipped; if every
                // node is skipped, success stays false.
                if (limitToNearbyNodes && !node.isNearby()) {
                    continue;
                }

                // Unlike the other awaits this one has no timeout, so each send blocks until it
                // completes and nodes are messaged one after another.
                MessageApi.SendMessageResult messageResult = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, data).await();

                // success latches true at the first accepted send: results fail, ok, fail for
                // three nodes return true; only all failures return false.
                if (messageResult.getStatus().isSuccess() && !success) {
                    success = true;
                } else if (!messageResult.getStatus().isSuccess()) {
                    // A failed send to a single node is ignored.
                }
            }

            return success;
        } else {
            return false;
        }
    }

    // ================================================================================================================
    // :: Get Data Item

    public interface DataMapCallback {
        /**
         * dataMap is never null here; a missing item arrives as an empty DataMap.
         */
        void onSuccess(int requestId, DataMap dataMap);
        void onFailure(int requestId);
    }

    /**
     * Returns null on a failed connect as well as on any failed lookup, so null never means the
     * item is simply absent.
     */
    public static DataMap getDataMapSync(Context context, String path) {

        if (isOnMainThread()) {
            throw new RuntimeException("getDataMapSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call getDataMapAsynchronous() instead.");
        }

        GoogleApiClient googleApiClient = connectSync(context);

        if (googleApiClient == null) {
            return null;
        } else {
            DataMap dataMap = getDataMapSync(googleApiClient, path);
            googleApiClient.disconnect();
            return dataMap;
        }
    }

    public static DataMap getDataMapSync(GoogleApiClient googleApiClient, String path) {

        if (isOnMainThread()) {
            throw new RuntimeException("getDataMapSynchronous() is a blocking call that should not be made on the UI thread. Either move this call to a background thread or call getDataMapAsynchronous() instead.");
        }

        if (!isClientReady(googleApiClient) || path.length() == 0) {
            return null;
        }

        // The local node id becomes the URI authority, so only the item this device wrote at the
        // path is read, not items other nodes wrote at the same path.
        NodeApi.GetLocalNodeResult result = Wearable.NodeApi.getLocalNode(googleApiClient).await(timeoutMs, TimeUnit.MILLISECONDS);

        if (result.getStatus().isSuccess()) {

            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            Uri uri = new Uri.Builder().scheme("wear").authority(result.getNode().getId()).path(path).build();
            DataApi.DataItemResult dataItemResult = Wearable.DataApi.getDataItem(googleApiClient, uri).await(timeoutMs, TimeUnit.MILLISECONDS);

            if (dataItemResult.getStatus().isSuccess()) {

                // A successful lookup with no item returns an empty DataMap, keeping null for
                // failures.
                if (dataItemResult.getDataItem() != null) {
                    return DataMapItem.fromDataItem(dataItemResult.getDataItem()).getDataMap();
                } else {
                    return new DataMap();
                }

            }
        }

        return null;
    }

    // ================================================================================================================
    // :: Async Tasks

    private static class DataOperationTask extends AsyncTask<Object, Void, Object> {

        /**
         * operation is stored here as well as passed in the argument array because onPostExecute
         * sees only the result and must know which callback to use.
         */
        private final int requestId;
        private final int operation;
        private final ResultCallback callback;
        private final DataMapCallback dataMapCallback;

        public DataOperationTask(int requestId, int operation, ResultCallback callback, DataMapCallback dataMapCallback) {

            this.requestId = requestId;
            this.operation = operation;
            this.callback = callback;
            this.dataMapCallback = dataMapCallback;
        }

        /**
         * Permits easy execution of the putDataMapSync, deleteDataMapSync or getDataMapSync operations, interpreting
         * and passing back the results.
         *
         * @param objs Context or GoogleApiClient, then a value corresponding to one of the operation codes (0 - putData, 1 - deleteData, 2 - getData), then a String path, followed by a DataMap (if putData)
         * @return true on success or null on failure, or a DataMap representing the result of a getData operation
         */
        @Override
        protected Object doInBackground(Object... objs) {

            // The last clause reads: if there are four arguments, the fourth must be a DataMap.
            // Any mismatch returns null, which onPostExecute reports as failure.
            if (!(objs.length == 3 || objs.length == 4) || (!(objs[0] instanceof Context) && !(objs[0] instanceof GoogleApiClient)) || !(objs[1] instanceof Integer) || !(objs[2] instanceof String) || !(objs.length != 4 || objs[3] instanceof DataMap)) {
                return null;
            }

            int operation = (int) objs[1];
            String path = (String) objs[2];
            DataMap dataMap = objs.length == 4 ? (DataMap) objs[3] : null;

            // A put without a DataMap falls into the next branch and, since 0 is not 2, returns
            // null.
            if (operation == 0 && dataMap != null) {
                if (objs[0] instanceof Context) {
                    if (!putDataMapSync((Context) objs[0], path, dataMap)) {
                        return null;
                    }
                } else {
                    if (!putDataMapSync((GoogleApiClient) objs[0], path, dataMap)) {
                        return null;
                    }
                }
            } else if (operation != 1) {

                if (operation == 2) {
                    if (objs[0] instanceof Context) {
                        return getDataMapSync((Context) objs[0], path);
                    } else {
                        return getDataMapSync((GoogleApiClient) objs[0], path);
                    }
                }

                return null;

            } else {
                if (objs[0] instanceof Context) {
                    if (!deleteDataMapSync((Context) objs[0], path)) {
                        return null;
                    }
                } else {
                    if (!deleteDataMapSync((GoogleApiClient) objs[0], path)) {
                        return null;
                    }
                }
            }

            // Put and delete signal success with Boolean true; onPostExecute only checks that the
            // result is non-null.
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {

            // Put and delete succeed on any non-null result, while getData needs a DataMap; a null
            // callback for the operation means nothing is reported.
            if ((operation == 0 || operation == 1) && callback != null) {
                if (o != null) {
                    callback.onSuccess(requestId);
                } else {
                    callback.onFailure(requestId);
                }
            } else if (operation == 2 && dataMapCallback != null) {
                if (o != null && o instanceof DataMap) {
                    dataMapCallback.onSuccess(requestId, (DataMap) o);
                } else {
                    dataMapCallback.onFailure(requestId);
                }
            }
        }

        public static void startDeleteDataMap(Context context, String path, int requestId, ResultCallback callback) {

            DataOperationTask dataOperationTask = new DataOperationTask(requestId, /* deleteData */ 1, callback, null);

            // From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so
            // THREAD_POOL_EXECUTOR is chosen explicitly to let data operations run concurrently;
            // earlier versions keep plain execute.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                dataOperationTask.execute(context, /* deleteData */ 1, path);
            } else {
                dataOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, /* deleteData */ 1, path);
            }
        }

        public static void startPutDataMap(Context context, String path, DataMap dataMap, int requestId, ResultCallback callback) {

            DataOperationTask dataOperationTask = new DataOperationTask(requestId, /* putData */ 0, callback, null);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                dataOperationTask.execute(context, /* putData */ 0, path, dataMap);
            } else {
                dataOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, /* putData */ 0, path, dataMap);
            }
        }
    }

    private static class MessageSendTask extends AsyncTask<Object, Void, Object> {

        private final int requestId;
        private final ResultCallback callback;

        private MessageSendTask(int requestId, ResultCallback callback) {
            this.requestId = requestId;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... objs) {

            // Expects four arguments, or five when a byte[] payload follows; the last clause
            // allows a fifth argument only if it is a byte[]. A mismatch returns false, which is
            // reported as failure.
            if ((!(objs[0] instanceof Context) && !(objs[0] instanceof GoogleApiClient)) || !(objs[1] instanceof String) || !(objs[2] instanceof String) || !(objs[3] instanceof Boolean) || !(objs.length != 5 || objs[4] instanceof byte[])) {
                return false;
            }

            String nodeCapability = (String) objs[1];
            String path = (String) objs[2];

            boolean limitToNearbyNodes = (boolean) objs[3];

            // Four arguments mean no payload, so data is null.
            byte[] data = objs.length == 5 ? (byte[]) objs[4] : null;

            if (objs[0] instanceof Context) {
                return broadcastMessageSync((Context) objs[0], nodeCapability, path, data, limitToNearbyNodes);
            } else {
                return broadcastMessageSync((GoogleApiClient) objs[0], nodeCapability, path, data, limitToNearbyNodes);
            }
        }

        @Override
        protected void onPostExecute(Object o) {

            if (callback == null) {
                return;
            }

            // Only Boolean true counts as success; false from a type mismatch or a failed
            // broadcast goes to onFailure.
            if (o != null && o instanceof Boolean && (boolean) o) {
                callback.onSuccess(requestId);
            } else {
                callback.onFailure(requestId);
            }
        }

        public static void startBroadcastMessage(Context context, String nodeCapability, String path, byte[] data, boolean limitToNearbyNodes, int requestId, ResultCallback callback) {

            MessageSendTask messageSendTask = new MessageSendTask(requestId, callback);

            // Same executor choice as in DataOperationTask.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                // A null or empty array takes the four-argument form, so the broadcast gets null
                // data rather than a zero-length array.
                if (data != null && data.length > 0) {
                    messageSendTask.execute(context, nodeCapability, path, limitToNearbyNodes, data);
                } else {
                    messageSendTask.execute(context, nodeCapability, path, limitToNearbyNodes);
                }
            } else {

                if (data != null && data.length > 0) {
                    messageSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, nodeCapability, path, limitToNearbyNodes, data);
                } else {
                    messageSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, nodeCapability, path, limitToNearbyNodes);
                }
            }
        }
    }
}
