/*
 * Unregistering takes the same name and listener pair used to register, so both must match.
 */
package com.sydato.android.core.messaging;

/**
 * Registers listeners for named messages.
 */
public interface MessageManager {

    void registerListener(String message, MessageListener listener);

    void unregisterListener(String message, MessageListener listener);
}
