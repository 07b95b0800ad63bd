package com.sydato.android.feed.model.card;

/**
 * Asks the user to check in to the guide.
 */
public class CheckIn extends FeedCard {
}
