/*
 * Reuses FeedCache storage under its own database name, appending the session id to the product
 * identifier so that each session's discussion is stored apart.
 */
package com.sydato.android.cache;

import android.content.Context;

/**
 * The feed cache of one session's discussion.
 */
public class FeedSessionDiscussionCache extends FeedCache {

    private static final String DB_NAME = "feed_session_discussion";

    public FeedSessionDiscussionCache(Context context, String productIdentifier, long sessionId) {
        super(context, DB_NAME, productIdentifier + ":" + sessionId);
    }
}
