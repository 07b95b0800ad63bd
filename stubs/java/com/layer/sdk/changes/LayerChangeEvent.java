// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. The changes made at one time.
package com.layer.sdk.changes;

import java.util.List;

public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = changes;
    }
}
