/*
 * Immutable request body with the user id and nonce, written by Gson under the keys user_id and
 * nonce.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a messaging identity token answering the messaging service's nonce for a user.
 */
public class LayerAuthPayload {

    @SerializedName("user_id")
    private final String userId;

    @SerializedName("nonce")
    private final String nonce;

    public LayerAuthPayload(String userId, String nonce) {
        this.userId = userId;
        this.nonce = nonce;
    }
}
