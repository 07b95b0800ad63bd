package com.sydato.android.messaging.event;

/**
 * Posted when the signed-in user or the user's data changed.
 */
public class CurrentUserUpdatedEvent {
}
