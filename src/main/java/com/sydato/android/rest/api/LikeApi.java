/*
 * Declares the Retrofit calls for user likes: reading one like or all of them, changing likes with
 * PATCH, and listing who liked an object. The first three calls send both an Authorization token
 * and an X-GB-UID header.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.WhoLiked;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.rest.response.GetLikesResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface LikeApi {
    String PATH = "ua/v2/user-likes/";

    @GET(PATH + "{id}")
    Call<Like> getLike(
            @Header("Authorization") String token,
            @Header("X-GB-UID") String uid,
            @Path("id") Long id
    );

    /**
     * limit=0 is part of the fixed URL, so every getLikes request carries it.
     */
    @GET(PATH + "?limit=0")
    Call<GetLikesResponse> getLikes(
            @Header("Authorization") String token,
            @Header("X-GB-UID") String uid);

    @PATCH(PATH)
    Call<ResponseBody> like(
        @Header("Authorization") String token,
        @Header("X-GB-UID") String uid,
        @Body LikePayload likePayload
    );

    /**
     * The leading slash makes this path absolute. It resolves from the base URL's root, not under
     * PATH or the base path.
     */
    @GET("/api/who-liked-object/{product_identifier}/{content_type}/{object_id}/")
    Call<WhoLiked> getWhoLikedObject(
            @Header("Authorization") String token,
            @Path("product_identifier") String productIdentifier,
            @Path("content_type") String contentType,
            @Path("object_id") Integer objectId
    );
}
