/*
 * Turns profile JSON into a UserProfile by renaming the snake-case name keys to the ones the model
 * reads, then binding the result with a plain Gson.
 */
package com.sydato.android.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.rest.model.UserProfile;

import java.lang.reflect.Type;

/**
 * Reads a user as the profiles API sends it: like a User, but with the names under "first_name"
 * and "last_name".
 */
public class UserProfileDeserializer implements JsonDeserializer<UserProfile> {

    /**
     * A separate plain Gson, so none of the calling Gson's adapters run for UserProfile, this
     * deserializer included.
     */
    private static final Gson GSON = new Gson();

    @Override
    public UserProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(toUserJson(json.getAsJsonObject()), UserProfile.class);
    }

    /**
     * The profile with its keys renamed to the ones User reads.
     */
    static JsonObject toUserJson(JsonObject profile) {
        // Copied so the caller's tree keeps its original keys.
        JsonObject user = profile.deepCopy();
        rename(user, "first_name", "firstName");
        rename(user, "last_name", "lastName");
        return user;
    }

    private static void rename(JsonObject object, String from, String to) {
        if (object.has(from)) {
            // remove returns the value, which is then added under the new key, and add overwrites
            // any key already there. Example: {"first_name":"Ana"} becomes {"firstName":"Ana"}.
            object.add(to, object.remove(from));
        }
    }
}
