package com.sydato.android.messaging.event;

/**
 * Posted once the user's likes from the server are written to the like cache.
 */
public class LikeSyncCompleted {
}
