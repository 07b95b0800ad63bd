package com.sydato.android.feature.user.profile.misc;

/**
 * Posted when the attendee lists have finished loading.
 */
public class AttendeesLoadedEvent {
}
