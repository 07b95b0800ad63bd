/*
 * Gson model of the likes response. Only the list is read, because no field maps the "meta"
 * object.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.Like;

import java.util.List;

/**
 * All likes of the user: {"meta": {...}, "objects": [like, ...]}.
 */
public class GetLikesResponse {

    @SerializedName("objects")
    private List<Like> likes;

    public List<Like> getLikes() {
        return likes;
    }
}
