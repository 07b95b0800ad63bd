/*
 * Gson model of a sign-in provider account linked to a user, passed between components as a
 * Parcelable. Only Gson and the Parcel constructor set its fields.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A sign-in provider account (e.g. a social account) linked to the user.
 */
public class UserAccount implements Parcelable {

    @SerializedName("provider")
    private String mProvider;

    @SerializedName("name")
    private String mName;

    @SerializedName("uuid")
    private String mUuid;

    public UserAccount() {
    }

    public String getProvider() {
        return mProvider;
    }

    public String getName() {
        return mName;
    }

    /**
     * The account's id at the provider, which unlinking sends along with the provider.
     */
    public String getUuid() {
        return mUuid;
    }

    public UserAccount(Parcel source) {
        // Reads provider, name and uuid in the order writeToParcel writes them, so the two methods
        // must change together.
        mProvider = source.readString();
        mName = source.readString();
        mUuid = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProvider);
        dest.writeString(mName);
        dest.writeString(mUuid);
    }

    public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {
        public UserAccount createFromParcel(Parcel source) {
            return new UserAccount(source);
        }

        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };
}
