/*
 * Gson reads the outer object, while the inner Data is built through its constructor from the jwt
 * and user that the deserializer extracts.
 */
package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.User;

/**
 * Response of logging in or creating a user (see UserSignInResponseDataDeserializer for data).
 */
public class UserSignInResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The signed-in user and the token that authorizes the user's requests.
     */
    public static class Data {

        private final String jwt;
        private final User user;

        public Data(String jwt, User user) {
            this.jwt = jwt;
            this.user = user;
        }

        public String getJwt() {
            return jwt;
        }

        public User getUser() {
            return user;
        }
    }
}
