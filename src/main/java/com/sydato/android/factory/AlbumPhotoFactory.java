/*
 * Wraps a feed Photo in a new AlbumPhoto; each call makes a new object.
 */
package com.sydato.android.factory;

import com.sydato.android.feed.model.Photo;
import com.sydato.android.rest.model.AlbumPhoto;

public class AlbumPhotoFactory {

    public static AlbumPhoto createAlbumPhoto(Photo photo) {
        return new AlbumPhoto(photo);
    }
}
