/*
 * Gson model holding the token sent under the "identity_token" key.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;

public class LayerAuthResponse {

    @SerializedName("identity_token")
    private String identityToken;

    public String getIdentityToken() {
        return identityToken;
    }
}
