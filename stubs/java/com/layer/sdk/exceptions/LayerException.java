// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. A failure reported by the SDK, such as a refused identity token.
package com.layer.sdk.exceptions;

public class LayerException extends RuntimeException {
    public LayerException(String message) {
        super(message);
    }
}
