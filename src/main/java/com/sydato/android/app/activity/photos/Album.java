/*
 * Holds an album id, a guide id and a photo id, and writes them as extras on an album intent.
 * AlbumActivity and AlbumFragment read them back with the keys defined here.
 */
package com.sydato.android.app.activity.photos;

import android.content.Intent;

import com.sydato.android.model.GuideParams;

/**
 * An album of a guide, and the photo to open in it (-1 for none), as carried by AlbumActivity
 * intents.
 */
public class Album {

    /**
     * The album id travels as a string, the way album links carry it.
     */
    static final String KEY_ALBUM_ID = "album";
    static final String KEY_PHOTO_ID = "photoId";

    private final long albumId;
    private final int guideId;
    private final long photoId;

    public Album(long albumId, int guideId, long photoId) {
        this.albumId = albumId;
        this.guideId = guideId;
        this.photoId = photoId;
    }

    public void toExtras(Intent intent) {
        // Because the album id is stored as a string, readers parse it with Long.parseLong. The
        // photo id stays a long.
        intent.putExtra(KEY_ALBUM_ID, String.valueOf(albumId));
        intent.putExtra(GuideParams.PARAM_GUIDE_ID, guideId);
        // -1 means no photo. AlbumActivity opens the gallery only for any other value.
        intent.putExtra(KEY_PHOTO_ID, photoId);
    }
}
