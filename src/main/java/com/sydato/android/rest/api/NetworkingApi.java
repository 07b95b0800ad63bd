/*
 * Declares the Retrofit calls for user connections: sending, accepting and cancelling invitations,
 * listing connections and invitations, listing a guide's attendees and removing a connection.
 * Every path begins with a slash, so it resolves from the base URL's root and ignores any path on
 * that URL. Invitations and connections are addressed by Long ids in the path.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.payload.InvitationPayload;
import com.sydato.android.rest.response.GetAttendeesResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkingApi {

    @POST("/api/connection-invitations/")
    Call<Invitation> sendInvitation(
            @Header("Authorization") String authToken,
            @Body InvitationPayload payload);

    @POST("/api/connection-invitations/{id}/accept/")
    Call<Connection> acceptInvitation(
            @Header("Authorization") String authToken,
            @Path("id") Long invitationId);

    @DELETE("/api/connection-invitations/{id}/")
    Call<ResponseBody> cancelInvitation(
            @Header("Authorization") String authToken,
            @Path("id") Long invitationId);

    @GET("/api/user-connections/")
    Call<List<Connection>> getConnections(@Header("Authorization") String authToken);

    /**
     * Same endpoint as getConnections plus a guide query parameter. Retrofit leaves out a null
     * query value, so with a null guideId this sends the same request as getConnections.
     */
    @GET("/api/user-connections/")
    Call<List<Connection>> getConnectionsForGuide(
            @Header("Authorization") String authToken,
            @Query("guide") Long guideId);

    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitations(@Header("Authorization") String authToken);

    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitationsForGuide(
            @Header("Authorization") String authToken,
            @Query("guide") Long guideId);

    /**
     * The only call in this interface that sends no Authorization header.
     */
    @GET("/ua/v1/guide/{guide_id}/attendees/")
    Call<GetAttendeesResponse> getAttendees(@Path("guide_id") Long guideId);

    @DELETE("/api/user-connections/{id}/")
    Call<ResponseBody> removeConnection(
            @Header("Authorization") String authToken,
            @Path("id") Long connectionId);
}
