/*
 * Serializes itself. getGson returns a Gson with this object registered as the adapter for
 * LikePayload, and serialize builds the JSON by hand, turning the ContentType enum into its server
 * key through NaturalKey. For example, new LikePayload(42, PHOTO, true) is written as
 * {"object_id":42,"content_type":"photo","liked":true}.
 */
package com.sydato.android.rest.payload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sydato.android.rest.model.CustomSerializerModel;
import com.sydato.android.rest.model.NaturalKey;

import java.lang.reflect.Type;

/**
 * Likes or unlikes an object: {"object_id": id, "content_type": key, "liked": true|false}. It is
 * also its own serializer, so the content type goes out as the server's key.
 */
public class LikePayload implements JsonSerializer<LikePayload>, CustomSerializerModel {

    private int objectId;
    private NaturalKey.ContentType contentType;
    private boolean liked;

    public LikePayload() {
    }

    public LikePayload(int objectId, NaturalKey.ContentType contentType, boolean liked) {
        this.objectId = objectId;
        this.contentType = contentType;
        this.liked = liked;
    }

    @Override
    public JsonElement serialize(LikePayload payload, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("object_id", payload.objectId);
        json.addProperty("content_type", NaturalKey.sContentTypeMap.get(payload.contentType));
        json.addProperty("liked", payload.liked);
        return json;
    }

    @Override
    public Gson getGson() {
        // Builds a new Gson on every call.
        return new GsonBuilder().registerTypeAdapter(LikePayload.class, this).create();
    }
}
