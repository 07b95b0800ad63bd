/*
 * As a Gson JsonDeserializer, it reads the numeric code first and asks ErrorResponse for the
 * matching subclass. It then lets Gson fill that subclass from the same JSON. Only when no class
 * is found does it build ErrorUnknown by hand.
 */
package com.sydato.android.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an error body into the ErrorResponse subclass its "code" names; a body without a known
 * code becomes ErrorUnknown with the body's message.
 */
public class ErrorResponseDeserializer implements JsonDeserializer<ErrorResponse> {

    @Override
    public ErrorResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the body is not a JSON object, for
        // example an array.
        JsonObject object = json.getAsJsonObject();
        JsonElement code = object.get("code");
        // A missing or non-primitive code skips the lookup and goes straight to ErrorUnknown; a
        // code with no mapped class does the same.
        Class errorClass = code != null && code.isJsonPrimitive() ? ErrorResponse.getClassForCode(code.getAsInt()) : null;
        if (errorClass == null) {
            JsonElement message = object.get("message");
            // The message is optional; a missing or non-primitive one yields ErrorUnknown with a
            // null message.
            return new ErrorResponse.ErrorUnknown(message != null && message.isJsonPrimitive() ? message.getAsString() : null);
        }
        // Gson fills the concrete subclass named by the code from the same JSON, so its specific
        // fields are populated.
        return context.deserialize(json, errorClass);
    }
}
