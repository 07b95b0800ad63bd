/*
 * Declares the Retrofit calls for account work: fetching the profile, a multipart login, starting
 * a password reset, changing credentials and getting a JWT. Each method returns a Call that has
 * not yet run. Methods that take a token pass it unchanged as the Authorization header, so the
 * caller supplies any scheme prefix.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.payload.ChangeCredentialsPayload;
import com.sydato.android.rest.response.GetJwtResponse;
import com.sydato.android.rest.response.GetUserProfileResponse;
import com.sydato.android.rest.response.LoginResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AccountApi {
    /**
     * Prefix for the ua/v1 endpoints. It has no leading slash, so it resolves against the base
     * URL's path.
     */
    String PATH = "ua/v1/";

    @GET(PATH + "profile/")
    Call<GetUserProfileResponse> getUserProfile(
            @Header("Authorization") String token
    );

    @Multipart
    @POST(PATH + "login/")
    Call<LoginResponse> login(
            @Part("provider") RequestBody provider,
            @Part("bundle") RequestBody bundle,
            @Part("credentials") RequestBody credentials
    );

    @Multipart
    @POST(PATH + "startresetpassword/")
    Call<ResponseBody> resetPassword(
            @Part("email") RequestBody body
    );

    @POST(PATH + "profile/account/gb/json/")
    Call<ResponseBody> changeCredentials(
            @Header("Authorization") String token,
            @Body ChangeCredentialsPayload credentialsPayload
    );

    /**
     * This path is not under PATH.
     */
    @POST("api/auth/get-jwt-for-auth-user/")
    Call<GetJwtResponse> getJwt(
            @Header("Authorization") String token
    );
}
