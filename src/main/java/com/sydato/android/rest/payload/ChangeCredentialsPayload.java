package com.sydato.android.rest.payload;

/**
 * Body of changing the email or password of an account (AccountApi.changeCredentials); no part of
 * the app builds one yet.
 */
public class ChangeCredentialsPayload {
}
