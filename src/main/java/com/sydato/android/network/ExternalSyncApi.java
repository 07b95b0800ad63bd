/*
 * Retrofit interface for the external-sync endpoints. Both calls are asynchronous, post the same
 * body type, and report through a callback that has no response body.
 */
package com.sydato.android.network;

import support_retrofit.Callback;
import support_retrofit.http.Body;
import support_retrofit.http.Header;
import support_retrofit.http.POST;

/**
 * Sync of the user's schedule with a guide's external planner: authorize links the planner
 * account, sync asks the server to sync; the server reports completion by push.
 */
public interface ExternalSyncApi {

    /**
     * Takes a body built with the four-argument constructor; the username and password travel as
     * fields of the request body.
     */
    @POST("/ua/v1/external-sync/authorize/")
    void authorize(@Header("Authorization") String authHeader, @Body ExternalSyncData data, Callback<Void> callback);

    @POST("/ua/v1/external-sync/")
    void sync(@Header("Authorization") String authHeader, @Body ExternalSyncData data, Callback<Void> callback);

    /**
     * Request body serialized from its private fields; it has no getters.
     */
    class ExternalSyncData {
        private final String externalId;
        private final int guideId;
        private final String username;
        private final String password;

        public ExternalSyncData(String externalId, int guideId) {
            // Username and password are null for requests that only name the external id and the
            // guide.
            this(externalId, guideId, null, null);
        }

        public ExternalSyncData(String externalId, int guideId, String username, String password) {
            this.externalId = externalId;
            this.guideId = guideId;
            this.username = username;
            this.password = password;
        }
    }
}
