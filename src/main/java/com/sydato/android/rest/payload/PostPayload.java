package com.sydato.android.rest.payload;

/**
 * Body of creating a feed post (FeedApi.createPost); no part of the app builds one yet.
 */
public class PostPayload {
}
