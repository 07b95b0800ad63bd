/*
 * Retrofit declarations for session endpoints: listing within a start-time window, searching,
 * following a next-page URL, partial update and delete. Each method sends a fixed api-client
 * header along with the caller's Authorization and app-id headers. Listing and searching share one
 * ordering baked into the path: start time, rank, end time, name, then id last. With id last, rows
 * that tie on all earlier keys still come back in a fixed order.
 */
package com.sydato.android.admin.sessions.util;

import com.sydato.android.rest.model.PaginatedResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ScheduleApi {
  @Headers("api-client: GuidebookMobileApp")
  @GET("api/sessions/" +
    "?ordering=" +
    "start_time," +
    "rank," +
    "end_time," +
    "name_enUS," +
    "-id"
  )
  Call<PaginatedResponse<Session>> getSessions(
    @Query("guide") int guideId,
    @Query("min_start_time") String startDate,
    @Query("max_start_time") String finishDate,
    @Header("Authorization") String authHeader,
    @Header("x-gb-appid") String appId
  );
  @Headers("api-client: GuidebookMobileApp")
  @GET("api/sessions/" +
    "?ordering=" +
    "start_time," +
    "rank," +
    "end_time," +
    "name_enUS," +
    "-id"
  )
  Call<PaginatedResponse<Session>> searchSessions(
    @Query("guide") int guideId,
    @Query("search") String searchQuery,
    @Header("Authorization") String authHeader,
    @Header("x-gb-appid") String appId
  );
  /**
   * The next-page URL replaces the path, so the ordering and filters are whatever that URL already
   * carries.
   */
  @Headers("api-client: GuidebookMobileApp")
  @GET
  Call<PaginatedResponse<Session>> getSessions(
    @Url String nextUrl,
    @Header("Authorization") String authHeader,
    @Header("x-gb-appid") String appId
  );

  @Headers("api-client: GuidebookMobileApp")
  @PATCH("api/sessions/{id}/")
  Call<ResponseBody> updateSession(
    @Path("id") int sessionId,
    @Body Session session,
    @Header("Authorization") String authHeader,
    @Header("x-gb-appid") String appId
  );

  @Headers("api-client: GuidebookMobileApp")
  @DELETE("api/sessions/{id}/")
  Call<ResponseBody> deleteSession(
    @Path("id") int sessionId,
    @Header("Authorization") String authHeader,
    @Header("x-gb-appid") String appId
  );
}
