/*
 * Turns a guide-details JSON object into a GuideDetailsResponse. The description is read by hand,
 * while the venue goes through Gson's context so that any adapter registered for GuideVenue
 * applies.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.guide.GuideVenue;

import java.lang.reflect.Type;

/**
 * Reads a guide's details page: {"description": text, "location": venue}, the venue with the
 * fields of a guide's venue.
 */
public class GuideDetailsResponseDeserializer implements JsonDeserializer<GuideDetailsResponseDeserializer.GuideDetailsResponse> {

    @Override
    public GuideDetailsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson throws IllegalStateException here when the top-level value is not a JSON object.
        JsonObject object = json.getAsJsonObject();
        JsonElement description = object.get("description");
        GuideVenue location = context.deserialize(object.get("location"), GuideVenue.class);
        // A missing, null, array or object description becomes null instead of failing the parse;
        // a number or boolean is read as its text.
        return new GuideDetailsResponse(description != null && description.isJsonPrimitive() ? description.getAsString() : null, location);
    }

    public static class GuideDetailsResponse {

        private final String description;
        private final GuideVenue location;

        public GuideDetailsResponse(String description, GuideVenue location) {
            this.description = description;
            this.location = location;
        }

        public String getDescription() {
            return description;
        }

        public GuideVenue getLocation() {
            return location;
        }
    }
}
