package com.sydato.android.messaging.event;

/**
 * Asks screens to redraw the current user's avatar in their toolbar.
 */
public class UpdateToolbarUserViewEvent {
}
