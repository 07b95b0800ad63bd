/*
 * Declares the Retrofit calls for admin guide operations. Each one sends the fixed api-client
 * header along with the Authorization token and app id headers that the caller passes in. publish
 * POSTs to the guide's publish path and returns the raw body, while getPublishStatus and
 * getSubscriptionLevel both GET the same guide resource and let Gson map it to different types.
 */
package com.sydato.android.admin.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AdminApi {

    @Headers({"api-client: GuidebookMobileApp"})
    @POST("api/guides/{id}/publish/")
    public Call<ResponseBody> publish(@Path("id") int guideId,
                                       @Header("Authorization") String adminToken,
                                       @Header("x-gb-appid") String appId);

    @Headers({"api-client: GuidebookMobileApp"})
    @GET("api/guides/{id}")
    public Call<PublishStatus> getPublishStatus(@Path("id") int guideId,
                                                @Header("Authorization") String adminToken,
                                                @Header("x-gb-appid") String appId);

    /**
     * Same request as getPublishStatus; only the fields declared in SubscriptionPlanLevel are
     * taken from the response.
     */
    @Headers({"api-client: GuidebookMobileApp"})
    @GET("api/guides/{id}")
    public Call<SubscriptionPlanLevel> getSubscriptionLevel(@Path("id") int guideId,
                                                            @Header("Authorization") String adminToken,
                                                            @Header("x-gb-appid") String appId);
}
