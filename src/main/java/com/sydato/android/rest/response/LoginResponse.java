package com.sydato.android.rest.response;

/**
 * Response of AccountApi.login; the app reads none of its data yet.
 */
public class LoginResponse {
}
