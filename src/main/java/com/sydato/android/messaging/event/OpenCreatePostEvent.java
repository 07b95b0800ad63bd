package com.sydato.android.messaging.event;

/**
 * Asks the feed to open the create-post screen.
 */
public class OpenCreatePostEvent {
}
