/*
 * Gson fills the account from the response's data field; there is no setter, so only
 * deserialization sets it.
 */
package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.UserAccount;

/**
 * Response of linking or unlinking a provider account: the account.
 */
public class LinkAccountResponse {

    @SerializedName("data")
    private UserAccount data;

    public UserAccount getData() {
        return data;
    }
}
