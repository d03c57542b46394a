/* Stand-in for the Wearable data layer (see Wearable): a message as its receiver sees it. */
package com.google.android.gms.wearable;

/**
 * Lacks getRequestId, unlike the library's event.
 */
public class MessageEvent {
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }
}
