/*
 * Holds a user profile that Gson fills from the JSON keys named in @SerializedName, and that can
 * be passed between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so any field added or moved must change in both
 * places. getName hands name formatting to LocaleUtil with the caller's Context.
 */
package com.sydato.android.rest.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;
import com.sydato.android.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable {

    @SerializedName("phone_number")
    protected String mPhoneNumber;
    /**
     * A primitive, so it stays 0 when the JSON has no updated key.
     */
    @SerializedName("updated")
    protected long mUpdated;
    @SerializedName("user_id")
    protected String mIdLegacy;
    @SerializedName("firstName")
    protected String mFirstName;
    @SerializedName("app_profile")
    protected AppProfile mAppProfile;
    @SerializedName("gender")
    protected String mGender;
    @SerializedName("cover")
    protected String mCover;
    @SerializedName("email")
    protected String mEmail;
    @SerializedName("headline")
    protected String mHeadline;
    @SerializedName("accounts")
    protected List<UserAccount> mUserAccountList;
    @SerializedName("avatar")
    protected String mAvatar;
    @SerializedName("lastName")
    protected String mLastName;
    /**
     * Numeric id from the id key. It is kept apart from mIdLegacy and stays 0 if the key is
     * absent.
     */
    @SerializedName("id")
    protected int mId;

    public User() {
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    public String getIdLegacy() {
        return mIdLegacy;
    }

    public void setIdLegacy(String id) {
        mIdLegacy = id;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public AppProfile getAppProfile() {
        return mAppProfile;
    }

    public void setAppProfile(AppProfile appProfile) {
        mAppProfile = appProfile;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public List<UserAccount> getUserAccountList() {
        return mUserAccountList;
    }

    public void setUserAccountList(List<UserAccount> userAccountList) {
        mUserAccountList = userAccountList;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * The order and formatting of the two name parts are decided by LocaleUtil for the given
     * Context. Either part may be null if it was never set.
     */
    public String getName(Context context) {
        return LocaleUtil.getName(context, getFirstName(), getLastName());
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: phone, updated, legacy id, first name, app profile,
     * gender, cover, email, headline, accounts, avatar, last name, id. Any mismatch shifts every
     * later field.
     */
    public User(Parcel source) {
        mPhoneNumber = source.readString();
        mUpdated = source.readLong();
        mIdLegacy = source.readString();
        mFirstName = source.readString();
        // AppProfile's class loader lets the nested Parcelable be found. A null written by
        // writeParcelable reads back as null.
        mAppProfile = source.readParcelable(AppProfile.class.getClassLoader());
        mGender = source.readString();
        mCover = source.readString();
        mEmail = source.readString();
        mHeadline = source.readString();
        // readTypedList fills an existing list, so the list is created first. After unparcelling
        // the list is never null, even if the sender's list was null.
        mUserAccountList = new ArrayList<>();
        source.readTypedList(mUserAccountList, UserAccount.CREATOR);
        mAvatar = source.readString();
        mLastName = source.readString();
        mId = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPhoneNumber());
        dest.writeLong(getUpdated());
        dest.writeString(getIdLegacy());
        dest.writeString(getFirstName());
        // Passes the caller's flags through to the nested Parcelable.
        dest.writeParcelable(getAppProfile(), flags);
        dest.writeString(getGender());
        dest.writeString(getCover());
        dest.writeString(getEmail());
        dest.writeString(getHeadline());
        List toWrite;
        // A null account list is written as an empty typed list, because the reader always calls
        // readTypedList. A round trip therefore turns null into an empty list.
        toWrite = getUserAccountList() != null ? getUserAccountList() : new ArrayList<>();
        dest.writeTypedList(toWrite);
        dest.writeString(getAvatar());
        dest.writeString(getLastName());
        dest.writeInt(getId());
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field by name to rebuild User
     * instances and arrays.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Equality uses only the legacy string id, so two users with the same user_id are equal
     * whatever their other fields. hashCode is derived from the same legacy id to match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areEqual = false;
        // isAssignableFrom also accepts subclasses, so a subclass instance can equal a plain User
        // that has the same legacy id.
        if(obj != null && User.class.isAssignableFrom(obj.getClass())) {
            User skippy = ((User) obj);
            areEqual = ComparisonUtil.equals(this.getIdLegacy(), skippy.getIdLegacy())
            ;
        }
        return areEqual;
    }

    @Override
    public int hashCode() {
        // A null legacy id hashes to 0 instead of throwing.
        return getIdLegacy() != null ? getIdLegacy().hashCode() : 0;
    }

}
