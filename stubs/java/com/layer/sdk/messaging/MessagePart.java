// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. One part of a message: its bytes (text/plain).
package com.layer.sdk.messaging;

public class MessagePart {
    private final byte[] data;

    public MessagePart(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
