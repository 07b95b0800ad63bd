/*
 * Lets a response model supply the Gson instance used to parse it.
 */
package com.sydato.android.rest.model;

import com.google.gson.Gson;

/**
 * A model whose responses are read with its own Gson (see RestClient).
 */
public interface CustomDeserializerModel {
    Gson getGson();
}
