/*
 * Retrofit declarations for guide ratings. rate posts a form-encoded rating for an object, with an
 * Authorization header; getRatings reads the ratings for an object with no auth header. Both
 * return a Call<Ratings> that the caller must execute or enqueue.
 */
package com.sydato.android.network;

import com.sydato.android.model.Ratings;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RateApi {

    /**
     * The productIdentifier fills the {productIdentifier} path segment, and objID with type
     * identifies the rated object.
     */
    @FormUrlEncoded @POST("/service/v2/guides/{productIdentifier}/rate/")
    Call<Ratings> rate(
            @Header("Authorization") String auth,
            @Field("rating") int rating,
            @Field("objID") long objId,
            @Field("type") String type,
            @Path("productIdentifier") String productIdentifier);

    @GET("/service/v2/guides/{productIdentifier}/ratings/")
    Call<Ratings> getRatings(
            @Path("productIdentifier") String productIdentifier,
            @Query("objID") long objId,
            @Query("type") String type);
}
