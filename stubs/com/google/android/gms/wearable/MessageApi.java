/* Stand-in for the Wearable data layer (see Wearable): messages from one node to another. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    MessageApi() {
    }

    /** Hands the message to the listener service of node nodeId; an unknown node fails. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        String service = Wearable.services(client.getContext()).get(nodeId);
        if (service == null)
            return PendingResults.immediatePendingResult(new SendMessageResult(Status.RESULT_INTERNAL_ERROR));
        WearableListenerService.deliver(client.getContext(), service,
                new MessageEvent(path, data, Wearable.localNode(client.getContext())));
        return PendingResults.immediatePendingResult(new SendMessageResult(Status.RESULT_SUCCESS));
    }

    /**
     * Lacks getRequestId, which the library's result has.
     */
    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
