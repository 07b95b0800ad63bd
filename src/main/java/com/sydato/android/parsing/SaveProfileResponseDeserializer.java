/*
 * Turns the profiles API's reply to a saved profile into a User. toUserJson renames the name keys,
 * and the context then does the binding, so the adapters registered for User still apply.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.rest.model.User;

import java.lang.reflect.Type;

/**
 * Reads the saved profile the profiles API answers with into the current user.
 */
public class SaveProfileResponseDeserializer implements JsonDeserializer<SaveProfileResponse> {

    @Override
    public SaveProfileResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        User user = context.deserialize(UserProfileDeserializer.toUserJson(json.getAsJsonObject()), User.class);
        return new SaveProfileResponse(user);
    }
}
