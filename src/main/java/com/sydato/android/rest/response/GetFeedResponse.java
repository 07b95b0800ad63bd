/*
 * Gson model of a feed response whose cards arrive under the "cards" key.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.card.FeedCard;

import java.util.List;

public class GetFeedResponse {

    @SerializedName("cards")
    private List<FeedCard> cards;

    public List<FeedCard> getCards() {
        return cards;
    }
}
