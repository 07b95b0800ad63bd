/*
 * Maps the object types the app can like or comment on to the string keys the server uses. It also
 * provides a reverse lookup from key to type and a lookup from a model object to its type. The
 * EnumMaps are filled once in the static block when the class loads, so every static method sees
 * them complete.
 */
package com.sydato.android.rest.model;

import com.sydato.android.R;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.Posting;

import java.util.EnumMap;
import java.util.Map;

/**
 * Content types of likeable, commentable and taggable objects, with the key the server uses for
 * each (in paths such as {content_type} and in the "content_type" fields).
 */
public class NaturalKey {

    public enum ContentType {
        ALBUM_PHOTO,
        COMMENT,
        PHOTO,
        SESSION,
        USER
    }

    public static final Map<ContentType, String> sContentTypeMap = new EnumMap<>(ContentType.class);

    /**
     * Words shown for a content type in alerts; types without an entry are not named.
     */
    public static final Map<ContentType, Integer> sContentTypeHumanReadableStringResIdMap = new EnumMap<>(ContentType.class);

    static {
        // Every ContentType has a key here, so looking up a non-null type never returns null.
        sContentTypeMap.put(ContentType.ALBUM_PHOTO, "album_photo");
        sContentTypeMap.put(ContentType.COMMENT, "comment");
        sContentTypeMap.put(ContentType.PHOTO, "photo");
        sContentTypeMap.put(ContentType.SESSION, "session");
        sContentTypeMap.put(ContentType.USER, "user");

        // SESSION and USER have no words, so a lookup for them returns null; ALBUM_PHOTO and PHOTO
        // share one string.
        sContentTypeHumanReadableStringResIdMap.put(ContentType.ALBUM_PHOTO, R.string.PHOTO);
        sContentTypeHumanReadableStringResIdMap.put(ContentType.PHOTO, R.string.PHOTO);
        sContentTypeHumanReadableStringResIdMap.put(ContentType.COMMENT, R.string.POST);
    }

    /**
     * Feed postings are comments on the server; photos, album photos included, are liked as
     * PHOTO. Any other object has no content type and gives null.
     */
    public static ContentType getContentTypeForObject(Object object) {
        // Posting is checked first. An object that is not a Posting, Photo or AlbumPhoto,
        // including null, falls through to null.
        if (object instanceof Posting) {
            return ContentType.COMMENT;
        } else if (object instanceof Photo || object instanceof AlbumPhoto) {
            return ContentType.PHOTO;
        }
        return null;
    }

    public static String getContentTypeStringForObject(Object object) {
        ContentType contentType = getContentTypeForObject(object);
        // For example, a Photo gives PHOTO and then "photo"; an unknown object gives null without
        // touching the map.
        return contentType != null ? sContentTypeMap.get(contentType) : null;
    }

    /**
     * Reverse of sContentTypeMap; null for a key that matches no content type.
     */
    public static ContentType getContentTypeForString(String contentType) {
        // A linear scan over the five entries. A null argument never equals a stored key, so it
        // also gives null.
        for (Map.Entry<ContentType, String> entry : sContentTypeMap.entrySet()) {
            if (entry.getValue().equals(contentType)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
