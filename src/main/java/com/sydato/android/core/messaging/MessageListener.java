/*
 * Callback with no arguments: it is not told which message fired.
 */
package com.sydato.android.core.messaging;

/**
 * Told when a message it registered for is sent.
 */
public interface MessageListener {

    void onMessage();
}
