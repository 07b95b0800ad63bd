/*
 * A Retrofit call that POSTs the registration body, with the given authorization string sent as
 * the Authorization header.
 */
package com.sydato.android.app.activity.guide.details.session;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RegistrationApi {

    @POST("service/v2/register-for-session/")
    Call<RegistrationResponse> registerForSession(
            @Body RegistrationBody registrationBody,
            @Header("Authorization") String authorization);
}
