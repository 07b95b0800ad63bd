// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. One change: a conversation or message inserted, updated or
// deleted.
package com.layer.sdk.changes;

public class LayerChange {
    public enum Type { INSERT, UPDATE, DELETE }

    private final Type changeType;
    /** The Conversation or Message that changed. */
    private final Object object;

    public LayerChange(Type changeType, Object object) {
        this.changeType = changeType;
        this.object = object;
    }
}
