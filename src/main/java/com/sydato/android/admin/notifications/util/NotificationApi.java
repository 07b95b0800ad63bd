/*
 * Declares Retrofit calls for listing, creating, updating and deleting guide notifications under
 * api/messages. Every call sends a fixed api-client header plus caller-supplied Authorization and
 * x-gb-appid headers. Listing is paginated: the first page is filtered by guide and ordered newest
 * scheduled send time first, and each following page is fetched through the next URL from the
 * previous response.
 */
package com.sydato.android.admin.notifications.util;

import com.sydato.android.rest.model.PaginatedResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NotificationApi {

    @GET("api/messages/?ordering=-scheduled_send_time")
    @Headers(value = "api-client: GuidebookMobileApp")
    Call<PaginatedResponse<Notification>> getNotifications(
            @Query("guide") long guideId,
            @Header("Authorization") String authorization,
            @Header("x-gb-appid") String productIdentifier
    );

    @GET
    @Headers(value = "api-client: GuidebookMobileApp")
    Call<PaginatedResponse<Notification>> getNotifications(
            @Url String next,
            @Header("Authorization") String authorization,
            @Header("x-gb-appid") String productIdentifier
    );

    /**
     * The Notification is serialized as the request body; the raw response body is returned
     * unparsed.
     */
    @POST("api/messages/")
    @Headers(value = "api-client: GuidebookMobileApp")
    Call<ResponseBody> createNotification(
            @Body Notification notification,
            @Header("Authorization") String authorization,
            @Header("x-gb-appid") String productIdentifier
    );

    /**
     * Targets one message by id in the path, with the Notification as the body.
     */
    @PATCH("api/messages/{id}/")
    @Headers(value = "api-client: GuidebookMobileApp")
    Call<ResponseBody> updateNotification(
            @Path("id") long id,
            @Body Notification notification,
            @Header("Authorization") String authorization,
            @Header("x-gb-appid") String productIdentifier
    );

    /**
     * Deletes the message with the given id; the raw response body is returned for the caller to
     * inspect.
     */
    @DELETE("api/messages/{id}/")
    @Headers(value = "api-client: GuidebookMobileApp")
    Call<ResponseBody> deleteNotification(
            @Path("id") long id,
            @Header("Authorization") String authorization,
            @Header("x-gb-appid") String productIdentifier
    );
}
