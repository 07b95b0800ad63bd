/*
 * Declares account, attendance, connection and profile HTTP endpoints as a synchronous
 * support_retrofit interface, so each call blocks and returns the converted response body. Ten of
 * the thirteen calls take the Authorization header value as a parameter; login, createUser and
 * getEventStatus don't. ApiUtil.newApi creates the implementation on a RestAdapter that adds the
 * shared headers and converts with ApiUtil.GSON.
 */
package com.sydato.android.network;

import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.feature.user.profile.edit_settings.RequestBodyAppProfile;
import com.sydato.android.model.ConnectionsInSessionResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.model.UserSignInResponse;

import support_retrofit.client.Response;
import support_retrofit.http.Body;
import support_retrofit.http.DELETE;
import support_retrofit.http.GET;
import support_retrofit.http.Header;
import support_retrofit.http.Multipart;
import support_retrofit.http.POST;
import support_retrofit.http.PUT;
import support_retrofit.http.Part;
import support_retrofit.http.Path;
import support_retrofit.http.Query;
import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

public interface AccountApi {
    /**
     * Sends provider, bundle and credentials as separate text parts of a multipart POST.
     */
    @POST("/ua/v1/login/")
    @Multipart
    UserSignInResponse login(@Part("provider") TypedString provider, @Part("bundle") TypedString bundle, @Part("credentials") TypedString credentials);

    /**
     * Uses the same three sign-in parts as login, plus avatar and cover as file parts and the name
     * and gender fields.
     */
    @POST("/ua/v1/user/")
    @Multipart
    UserSignInResponse createUser(@Part("avatar") TypedFile file, @Part("cover") TypedFile cover, @Part("firstName") TypedString firstName, @Part("lastName") TypedString lastName, @Part("gender") TypedString gender, @Part("provider") TypedString provider, @Part("bundle") TypedString bundle, @Part("credentials") TypedString credentials);

    @POST("/ua/v1/logout/")
    ServerResponseImpl logout(@Header("Authorization") String authHeader, @Body String data);

    @POST("/ua/v1/profile/account/")
    @Multipart
    LinkAccountResponse linkAccount(@Header("Authorization") String authHeader, @Part("provider") TypedString provider, @Part("bundle") TypedString bundle, @Part("credentials") TypedString credentials);

    /**
     * A DELETE carries no body, so the provider and uuid of the link to remove go in the query
     * string.
     */
    @DELETE("/ua/v1/profile/account/")
    LinkAccountResponse unlinkAccount(@Header("Authorization") String authHeader, @Query("provider") String provider, @Query("uuid") String uuid);

    @DELETE("/ua/v1/profile/")
    ServerResponseImpl deleteMyProfile(@Header("Authorization") String authHeader);

    /**
     * guideId fills the {guide_id} segment, and the attending value travels as a query parameter
     * alongside the posted body string.
     */
    @POST("/ua/v1/attendance/{guide_id}/")
    ServerResponseImpl setAttendance(@Path("guide_id") String guideId, @Header("Authorization") String authHeader, @Query("attending") String attendance, @Body String string);

    @GET("/ua/v1/attendance/{guide_id}/")
    CheckInRequest.AttendanceResponse getAttendance(@Path("guide_id") String guideId, @Header("Authorization") String authHeader);

    /**
     * Returns the raw Response, so the caller reads and parses the body itself; lastSync is sent
     * as the since query value.
     */
    @GET("/ua/v1/guide/{guide_id}/attendees/")
    Response getAttendees(@Path("guide_id") int guideId, @Header("Authorization") String authHeader, @Query("since") long lastSync);

    /**
     * format=json is fixed in the path template, and id only fills {event_id}.
     */
    @GET("/ua/v2/limited_event/{event_id}/?format=json")
    EventLimitedSync getEventStatus(@Path("event_id") String id);

    @GET("/ua/v2/event-connections/{event_id}/")
    ConnectionsInSessionResponse getConnectionsInSession(@Path("event_id") String ppid, @Header("Authorization") String authHeader);

    /**
     * A multipart PUT under /api/ rather than /ua/, keyed by an Integer user id; the profile
     * fields use snake_case part names, unlike createUser.
     */
    @Multipart
    @PUT("/api/profiles/{user_id}/")
    SaveProfileResponse saveProfile(@Path("user_id") Integer id, @Header("Authorization") String authHeader, @Part("avatar") TypedFile file, @Part("first_name") TypedString firstName, @Part("last_name") TypedString lastName, @Part("phone_number") TypedString phone, @Part("gender") TypedString gender, @Part("app_profile") RequestBodyAppProfile appProfile);

    /**
     * format=json and limit=0 are fixed in the template; guide is appended as a further query
     * parameter.
     */
    @GET("/ua/v2/schedule_connections/?format=json&limit=0")
    ScheduleConnectionsResponse getScheduleConnections(@Query("guide") String guide, @Header("Authorization") String authHeader);
}
