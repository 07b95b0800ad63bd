/*
 * Caches the photos of one album in a store named after the album id, using the shared store
 * handling of the base class. Photos can be read one at a time by id, all together, or filtered to
 * a single row. updateCache replaces the whole store: it stamps each photo with the album id and
 * its liked state from the like cache, clears the store, then writes the list back.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.AlbumPhoto;

import java.util.Iterator;
import java.util.List;

public class AlbumPhotoCache extends Cache {

    private static final String DB_NAME = "album_photos";

    /**
     * Kept as a long but narrowed with intValue when it is stamped on each photo.
     */
    private long albumId;

    public AlbumPhotoCache(Context context, long albumId) {
        super(context, String.format("%s:%s", DB_NAME, albumId));
        this.albumId = albumId;
    }

    public AlbumPhoto getPhoto(int photoId) {
        open();
        // Keys are written as "dbName:id" by the base class.
        Object object = read(String.format("%s:%s", dbName, photoId), AlbumPhoto.class);
        close();

        return (object != null && object instanceof AlbumPhoto) ? (AlbumPhoto)object : null;
    }

    public List<AlbumPhoto> getPhotos() {
        return readAll(AlbumPhoto.class);
    }

    public List<AlbumPhoto> getPhotoRow(int rowPosition) {
        List<AlbumPhoto> photos = getPhotos();
        if (photos != null) {
            for (Iterator<AlbumPhoto> i = photos.iterator(); i.hasNext();) {
                AlbumPhoto photo = i.next();
                // Removes from the fetched list every photo whose row position differs from
                // rowPosition; null entries are kept.
                if (photo != null && !photo.getRowPosition().equals(rowPosition)) {
                    i.remove();
                }
            }
        }

        return photos;
    }

    @Override
    protected String generateKey(Object obj) {
        return String.format("%s", ((AlbumPhoto)obj).getId());
    }

    public void updateCache(boolean updateLastUpdateCheckTime) {
        // Re-reads the cached photos and rewrites them, so their liked state is refreshed from the
        // current like cache.
        updateCache(getPhotos(), updateLastUpdateCheckTime);
    }

    public void updateCache(List<AlbumPhoto> photos, boolean updateLastUpdateCheckTime) {
        // A null or empty list returns here, so the store and the last-check time stay untouched.
        if (photos == null || photos.isEmpty()) return;

        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(context);
        for (AlbumPhoto photo : photos) {
            if (photo == null) continue;

            photo.setAlbumId(Long.valueOf(albumId).intValue());

            if (likeCache != null) {
                photo.setIsLiked(likeCache.isLiked(photo));
            }
        }
        if (likeCache != null) {
            likeCache.close();
        }

        // Clears the whole store first, so photos missing from the new list do not survive the
        // update.
        deleteAll();
        write(photos);

        if (updateLastUpdateCheckTime) {
            updateLastTimeChecked();
        }
        close();
    }
}
