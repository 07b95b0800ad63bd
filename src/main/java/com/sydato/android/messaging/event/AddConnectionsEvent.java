package com.sydato.android.messaging.event;

/**
 * Asks the attendees screen to open its add-connections tab.
 */
public class AddConnectionsEvent {
}
