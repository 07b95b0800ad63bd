/*
 * Immutable request body whose only content is the product identifier, sent by Gson as
 * product_identifier.
 */
package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Reports a post of the guide as inappropriate.
 */
public class ReportPayload {

    @SerializedName("product_identifier")
    private final String productIdentifier;

    public ReportPayload(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
