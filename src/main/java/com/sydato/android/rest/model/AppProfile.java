/*
 * Holds the company, position, contact email and website from a user's profile. Gson fills it from
 * the JSON keys on each field, and it moves between Android components as a Parcelable that
 * CREATOR rebuilds through the Parcel constructor.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Professional details of a user's profile.
 */
public class AppProfile implements Parcelable {

    @SerializedName("company")
    private String mCompany;

    @SerializedName("position")
    private String mPosition;

    @SerializedName("contact_email")
    private String mContactEmail;

    @SerializedName("website")
    private String mWebsite;

    public AppProfile() {
    }

    public String getCompany() {
        return mCompany;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public String getWebsite() {
        return mWebsite;
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them: company, position,
     * contact email, website. Changing either order on its own swaps values on the receiving side,
     * and a new field must be added to both.
     */
    public AppProfile(Parcel source) {
        mCompany = source.readString();
        mPosition = source.readString();
        mContactEmail = source.readString();
        mWebsite = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCompany);
        dest.writeString(mPosition);
        dest.writeString(mContactEmail);
        dest.writeString(mWebsite);
    }

    public static final Parcelable.Creator<AppProfile> CREATOR = new Parcelable.Creator<AppProfile>() {
        public AppProfile createFromParcel(Parcel source) {
            return new AppProfile(source);
        }

        public AppProfile[] newArray(int size) {
            return new AppProfile[size];
        }
    };
}
