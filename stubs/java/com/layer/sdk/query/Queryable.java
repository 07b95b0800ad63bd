// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. What a Query looks for: conversations and messages.
package com.layer.sdk.query;

public interface Queryable {
}
