// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. Tells that conversations or messages changed.
package com.layer.sdk.changes;

/**
 * Empty here; the real event lists its changes.
 */
public class LayerChangeEvent {
}
