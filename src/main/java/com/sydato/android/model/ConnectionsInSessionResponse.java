package com.sydato.android.model;

/**
 * Response of the event-connections endpoint; the app reads none of its data.
 */
public class ConnectionsInSessionResponse {
}
