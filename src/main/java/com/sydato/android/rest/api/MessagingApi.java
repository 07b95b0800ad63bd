/*
 * Declares one Retrofit call that posts a LayerAuthPayload with the caller's Authorization token
 * and parses the reply as a LayerAuthResponse.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.payload.LayerAuthPayload;
import com.sydato.android.rest.response.LayerAuthResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MessagingApi {

    @POST("/ua/v1/layer-auth/")
    Call<LayerAuthResponse> getLayerIdentityToken(
            @Header("Authorization") String authToken,
            @Body LayerAuthPayload payload);

}
