/*
 * Each listener and message pair gets its own BroadcastReceiver, kept in a two-level map so
 * unregisterListener can find and remove exactly that receiver. sendMessage broadcasts an intent
 * whose action is the message name, which the receiver's filter matches. The maps live on this
 * instance, so a listener must be unregistered through the same manager it was registered with,
 * and it stays referenced until then.
 */
package com.sydato.android.core.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages as local broadcasts within the app: a message sent from anywhere reaches, on the main
 * thread, every listener registered for its name. Registering the same listener twice for a name
 * keeps one registration.
 */
public class BroadcastMessageManager implements MessageManager {

    private final LocalBroadcastManager broadcastManager;
    /**
     * Keyed by the listener's equals and hashCode; an inner map is removed when its last message
     * is unregistered, so no empty entry lingers.
     */
    private final Map<MessageListener, Map<String, BroadcastReceiver>> receivers = new HashMap<>();

    public BroadcastMessageManager(Context context) {
        // The application context keeps the manager from holding an activity.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void registerListener(String message, final MessageListener listener) {
        Map<String, BroadcastReceiver> listenerReceivers = receivers.get(listener);
        if (listenerReceivers == null) {
            listenerReceivers = new HashMap<>();
            receivers.put(listener, listenerReceivers);
        }
        // This check makes a repeated registration a no-op; without it a second receiver would
        // call onMessage twice per broadcast.
        if (!listenerReceivers.containsKey(message)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onMessage();
                }
            };
            listenerReceivers.put(message, receiver);
            broadcastManager.registerReceiver(receiver, new IntentFilter(message));
        }
    }

    @Override
    public void unregisterListener(String message, MessageListener listener) {
        Map<String, BroadcastReceiver> listenerReceivers = receivers.get(listener);
        // Unregistering a message or listener that was never registered does nothing.
        BroadcastReceiver receiver = listenerReceivers != null ? listenerReceivers.remove(message) : null;
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            if (listenerReceivers.isEmpty()) {
                receivers.remove(listener);
            }
        }
    }

    public void sendMessage(String message) {
        // The intent carries no extras, so listeners learn only that the message was sent.
        broadcastManager.sendBroadcast(new Intent(message));
    }
}
