/*
 * Retrofit interface with one blocking call that returns the raw Response.
 */
package com.sydato.android.network;

import java.util.List;

import support_retrofit.client.Response;
import support_retrofit.http.Body;
import support_retrofit.http.Header;
import support_retrofit.http.POST;

/**
 * Registers this device for push messages (ApiUtil.newPushApi): the push token and the guides
 * whose messages it wants. Each call replaces what the server held for the token; with the
 * Authorization header the token also belongs to the signed-in user.
 */
public interface GcmPushSubscriptionApi {

    /**
     * Being synchronous, a failed call throws a RetrofitError instead of returning the Response.
     */
    @POST("/ua/v1/push-subscription/")
    Response subscribe(@Header("Authorization") String authHeader, @Body Subscription subscription);

    /**
     * Serialized body; the list of guide ids is sent as given.
     */
    class Subscription {
        private final String token;
        private final List<Integer> guides;

        public Subscription(String token, List<Integer> guides) {
            this.token = token;
            this.guides = guides;
        }
    }
}
