// Stand-in for Google Play services Wearable (device service, not rebuilt): the entry point with
// the API to build a GoogleApiClient with and the data, message, node and capability APIs. No
// watch is paired: the only node is this device (LocalNode), and its data and message traffic
// reaches the app's own WearableListenerService subclass.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Each call here does its work on this device during the call itself, so the returned
 * PendingResult already holds the outcome; in Play services the work runs in the background and
 * await blocks until it finishes.
 */
public final class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new DataApi() {
        @Override
        public PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final Status status = check(client);
            final DataItem item = status.isSuccess() ? LocalNode.put(client.getContext(), request) : null;
            return new PendingResult<DataApi.DataItemResult>(new DataApi.DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<DataApi.DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
            final Status status = check(client);
            final DataItem item = status.isSuccess() ? LocalNode.get(uri) : null;
            return new PendingResult<DataApi.DataItemResult>(new DataApi.DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<DataApi.DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
            final Status status = check(client);
            if (status.isSuccess()) {
                LocalNode.delete(client.getContext(), uri);
            }
            return new PendingResult<DataApi.DeleteDataItemsResult>(new DataApi.DeleteDataItemsResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            Status status = check(client);
            if (status.isSuccess() && !LocalNode.sendMessage(client.getContext(), nodeId, path, data)) {
                status = new Status(Status.TARGET_NODE_NOT_CONNECTED);
            }
            final Status result = status;
            return new PendingResult<MessageApi.SendMessageResult>(new MessageApi.SendMessageResult() {
                @Override
                public Status getStatus() {
                    return result;
                }
            });
        }
    };

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<NodeApi.GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            final Status status = check(client);
            final Node node = status.isSuccess() ? LocalNode.node() : null;
            return new PendingResult<NodeApi.GetLocalNodeResult>(new NodeApi.GetLocalNodeResult() {
                @Override
                public Node getNode() {
                    return node;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    public static final CapabilityApi CapabilityApi = new CapabilityApi() {
        @Override
        public PendingResult<CapabilityApi.GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
            final Status status = check(client);
            // nodeFilter is ignored here, unlike Play services, where FILTER_REACHABLE limits the
            // result to nodes that can currently be reached; only the local node can be listed
            // either way.
            final CapabilityInfo info = status.isSuccess() ? LocalNode.capability(client.getContext(), capability) : null;
            return new PendingResult<CapabilityApi.GetCapabilityResult>(new CapabilityApi.GetCapabilityResult() {
                @Override
                public CapabilityInfo getCapability() {
                    return info;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    private Wearable() {
    }

    private static Status check(GoogleApiClient client) {
        return client.hasConnectedApi(API) ? new Status(Status.SUCCESS) : new Status(Status.API_NOT_CONNECTED);
    }
}
