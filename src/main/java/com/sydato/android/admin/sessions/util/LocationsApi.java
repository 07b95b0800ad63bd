/*
 * Retrofit declarations for location endpoints: a guide's first page of locations, a next page by
 * URL, one location by id, and a search. Paged results come back as PaginatedResponse. The @Url
 * overloads take a next-page URL as-is, so the caller follows pages by passing that URL back in.
 * Each call needs an Authorization header from the caller.
 */
package com.sydato.android.admin.sessions.util;

import com.sydato.android.rest.model.PaginatedResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LocationsApi {
  @GET("api/locations/")
  Call<PaginatedResponse<Location>> getLocations(
    @Query("guide") int guideId,
    @Header("Authorization") String authHeader
  );

  @GET
  Call<PaginatedResponse<Location>> getLocations(
    @Url String nextUrl,
    @Header("Authorization") String authHeader
  );

  @GET("api/locations/{id}")
  Call<Location> getLocation(
    @Path("id") int locationId,
    @Header("Authorization") String authHeader
  );

  @GET("api/locations/")
  Call<PaginatedResponse<Location>> searchLocations(
    @Query("guide") int guideId,
    @Query("search") String searchQuery,
    @Header("Authorization") String authHeader
  );

  @GET
  Call<PaginatedResponse<Location>> searchLocations(
    @Url String nextUrl,
    @Header("Authorization") String authHeader
  );
}
