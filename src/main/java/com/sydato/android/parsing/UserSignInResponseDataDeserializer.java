/*
 * Splits a sign-in data object into the token string and a User, which is bound through the
 * context.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.rest.model.User;

import java.lang.reflect.Type;

/**
 * Reads the data of a sign-in response: {"jwt": token, "user": user}.
 */
public class UserSignInResponseDataDeserializer implements JsonDeserializer<UserSignInResponse.Data> {

    @Override
    public UserSignInResponse.Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        JsonElement jwt = object.get("jwt");
        User user = context.deserialize(object.get("user"), User.class);
        // A jwt that is missing or not a primitive becomes null instead of failing, so callers
        // have to check the token.
        return new UserSignInResponse.Data(jwt != null && jwt.isJsonPrimitive() ? jwt.getAsString() : null, user);
    }
}
