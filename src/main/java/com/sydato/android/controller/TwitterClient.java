package com.sydato.android.controller;

import android.content.Context;

import twitter4j.TwitterException;

/**
 * The app's Twitter session. Twitter is a remote service that cannot be reached from here and no
 * Twitter account can be signed in, so every post fails with a TwitterException that the caller
 * reports to the user.
 */
public class TwitterClient {

    private static TwitterClient twitter;

    public static synchronized TwitterClient getTwitter() {
        if (twitter == null) {
            twitter = new TwitterClient();
        }
        return twitter;
    }

    /**
     * Drops the session, so the next user starts without it.
     */
    public static synchronized void logout(Context context) {
        twitter = null;
    }

    public void updateStatus(String status) throws TwitterException {
        throw new TwitterException("Twitter is not available");
    }
}
