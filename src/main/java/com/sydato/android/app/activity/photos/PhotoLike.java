/*
 * Gson-mapped like record: JSON `object_id` maps to photoID and `user` maps to a string userID.
 */
package com.sydato.android.app.activity.photos;

import com.google.gson.annotations.SerializedName;

public class PhotoLike {
    public long id;
    @SerializedName("object_id")
    public long photoID;
    @SerializedName("user")
    public String userID;
}
