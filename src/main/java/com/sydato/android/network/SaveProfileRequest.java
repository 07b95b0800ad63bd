/*
 * Collects profile fields through setters and then sends them in one AccountApi.saveProfile call
 * for the given user, authorized by the JWT header. A setter that is never called leaves its part
 * null when executeRequest runs.
 */
package com.sydato.android.network;

import com.sydato.android.feature.user.profile.edit_settings.RequestBodyAppProfile;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.util.AccountUtil;

import java.io.File;

import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

public class SaveProfileRequest extends ApiRequest<SaveProfileResponse> {
    private static final String IMAGE_MIME_TYPE = "";

    private final int userId;
    private final String jwtHeader;

    private TypedFile avatar;
    private TypedString firstName;
    private TypedString lastName;
    private TypedString phoneNumber;
    private TypedString gender;
    private RequestBodyAppProfile appProfile;

    public void setAvatar(File file) {
        this.avatar = new TypedFile(IMAGE_MIME_TYPE, file);
    }

    public void setFirstName(String firstName) {
        // A null argument still produces a non-null string part, so calling a setter always
        // supplies the field. The same applies to the last name, phone number and gender.
        this.firstName = null != firstName ? new TypedString(firstName) : new TypedString("");
    }

    public void setLastName(String lastName) {
        this.lastName = null != lastName ? new TypedString(lastName) : new TypedString("");
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = null != phoneNumber ? new TypedString(phoneNumber) : new TypedString("");
    }

    public void setGender(String oldApiGender) {
        // The gender is converted from the old API's form before sending, and a null conversion
        // result is treated like a null input.
        String newApiGender = AccountUtil.convertGenderToNewAPI(oldApiGender);
        this.gender = null != newApiGender ? new TypedString(newApiGender) : new TypedString("");
    }

    public void setAppProfile(String firstField, String secondField, String thirdField, String fourthField) {
        this.appProfile = new RequestBodyAppProfile(firstField, secondField, thirdField, fourthField);
    }

    public SaveProfileRequest(int userId, String jwtHeader) {
        this.userId = userId;
        this.jwtHeader = jwtHeader;
    }

    @Override
    protected SaveProfileResponse executeRequest(AccountApi api) {
        // Each part is passed as it stands at call time, so all setters must run before the
        // request executes.
        return api.saveProfile(userId, jwtHeader, avatar, firstName, lastName, phoneNumber, gender, appProfile);
    }
}
