/* Stand-in for the Wearable data layer (see Wearable): a node, named as the manifest names it. */
package com.google.android.gms.wearable;

/**
 * Lacks getDisplayName and isNearby.
 */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
