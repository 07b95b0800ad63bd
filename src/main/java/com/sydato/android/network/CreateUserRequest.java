/*
 * Collects sign-up fields as multipart parts and sends them in one createUser call when the
 * request runs.
 */
package com.sydato.android.network;

import com.sydato.android.model.UserSignInResponse;

import java.io.File;

import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

/**
 * Creates an account (POST /ua/v1/user/); fields never set are left out of the request.
 */
public class CreateUserRequest extends ApiRequest<UserSignInResponse> {
    private static final String IMAGE_MIME_TYPE = "image/png";

    /**
     * Each part stays null until its setter runs, and a part that was never set is passed on as
     * null.
     */
    private TypedFile avatar;
    private TypedString firstName;
    private TypedString lastName;
    private TypedString gender;
    private TypedString bundleId;
    private TypedString provider;
    private TypedString credentials;

    public void setAvatar(File file) {
        // The file is always labelled image/png, whatever its actual format.
        this.avatar = new TypedFile(IMAGE_MIME_TYPE, file);
    }

    public void setFirstName(String firstName) {
        this.firstName = new TypedString(firstName);
    }

    public void setLastName(String lastName) {
        this.lastName = new TypedString(lastName);
    }

    public void setGender(String gender) {
        this.gender = new TypedString(gender);
    }

    public void setBundleId(String bundleId) {
        this.bundleId = new TypedString(bundleId);
    }

    public void setProvider(String provider) {
        this.provider = new TypedString(provider);
    }

    public void setCredentials(String credentials) {
        this.credentials = new TypedString(credentials);
    }

    @Override
    protected UserSignInResponse executeRequest(AccountApi api) {
        // Arguments follow createUser's order: avatar, a part that is always null, the names,
        // gender, provider, bundleId and credentials.
        return api.createUser(avatar, null, firstName, lastName, gender, provider, bundleId, credentials);
    }
}
