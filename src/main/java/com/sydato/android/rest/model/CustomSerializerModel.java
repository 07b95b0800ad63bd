/*
 * Lets a request body supply the Gson instance used to write it, as LikePayload does.
 */
package com.sydato.android.rest.model;

import com.google.gson.Gson;

/**
 * A model whose request bodies are written with its own Gson (see RestClient).
 */
public interface CustomSerializerModel {
    Gson getGson();
}
