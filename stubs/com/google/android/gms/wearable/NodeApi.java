/* Stand-in for the Wearable data layer (see Wearable): the nodes connected to this one. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
    NodeApi() {
    }

    /** Every node the manifest declares except the one the client runs on. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        String local = Wearable.localNode(client.getContext());
        List<Node> nodes = new ArrayList<>();
        // When no node is named for the calling component, local is null and every declared node
        // is listed, where the library never lists the local node.
        for (String id : Wearable.services(client.getContext()).keySet())
            if (!id.equals(local))
                nodes.add(new Node(id));
        return PendingResults.immediatePendingResult(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }
}
