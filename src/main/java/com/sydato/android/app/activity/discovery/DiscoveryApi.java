/*
 * Declares the HTTP endpoints the discovery screens call through Retrofit, plus the Gson-mapped
 * guide records that search returns. Recommended guides use their own response type from the
 * deserializer class, while search results arrive as Response with a list of Item. Item exposes
 * its fields through the GuideDetails interface so it can be used wherever guide details are
 * expected.
 */
package com.sydato.android.app.activity.discovery;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;
import com.sydato.android.parsing.RecommendGuidesResponseDeserializer;

import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface DiscoveryApi {
    /**
     * Search responses wrap their results in a JSON data array.
     */
    class Response {
        public List<Item> data;
    }

    @SuppressWarnings("unused")
    class Item implements GuideDetails {
        public long id;
        @SerializedName("ownerId")
        public long ownerId;
        @SerializedName("gb_url")
        public String gbUrl;
        @SerializedName("landing_url")
        public String landingPage;
        public String productIdentifier;
        @SerializedName("default_venue")
        public String defaultVenue;

        @SerializedName("large_icon")
        public String largeIcon;
        public String icon;
        public String name;
        public String url;

        @SerializedName("startDate")
        public Date start;
        @SerializedName("endDate")
        public Date end;
        public Venue venue;

        /**
         * Read from the JSON key minAppVersion-Android, which cannot be a Java field name.
         */
        @SerializedName("minAppVersion-Android")
        public int minAppVersion;
        public int bundleVersion;
        public int guideVersion;

        /**
         * Primitive fields are boxed here, so a missing id or ownerId comes back as 0, not null.
         */
        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getProductIdentifier() {
            return productIdentifier;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Venue getVenue() {
            return venue;
        }

        @Override
        public Date getStartDate() {
            return start;
        }

        @Override
        public Date getEndDate() {
            return end;
        }

        /**
         * The image is the plain icon field, not large_icon.
         */
        @Override
        public String getImage() {
            return icon;
        }

        @Override
        public Long getOwnerId() {
            return ownerId;
        }
    }

    /**
     * Three overloads cover category with location, category without location, and location
     * without any category path segment; latitude and longitude are sent as strings.
     */
    @GET("/service/v2/recommendedGuides/{categoryId}/")
    Call<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> recommendedGuides(@Path("categoryId") int categoryId, @Query("limit") int limit, @Query("long") String longitude, @Query("lat") String latitude);

    @GET("/service/v2/recommendedGuides/{categoryId}/")
    Call<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> recommendedGuides(@Path("categoryId") int categoryId, @Query("limit") int limit);

    @GET("/service/v2/recommendedGuides/")
    Call<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> recommendedGuides(@Query("limit") int limit, @Query("long") String longitude, @Query("lat") String latitude);

    /**
     * Search can be limited to a category through catid or run across all categories with the
     * query alone.
     */
    @GET("/service/v2/search/")
    Call<DiscoveryApi.Response> search(@Query("catid") int categoryId, @Query("q") String query);

    @GET("/service/v2/search/")
    Call<DiscoveryApi.Response> search(@Query("q") String query);
}
