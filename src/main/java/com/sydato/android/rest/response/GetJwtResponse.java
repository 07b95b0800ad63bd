/*
 * Gson model holding the token string sent under the "jwt" key.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;

public class GetJwtResponse {

    @SerializedName("jwt")
    private String jwt;

    public String getJwt() {
        return jwt;
    }
}
