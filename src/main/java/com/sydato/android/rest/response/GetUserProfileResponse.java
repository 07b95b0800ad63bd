package com.sydato.android.rest.response;

/**
 * Response of AccountApi.getUserProfile; the app reads none of its data yet.
 */
public class GetUserProfileResponse {
}
