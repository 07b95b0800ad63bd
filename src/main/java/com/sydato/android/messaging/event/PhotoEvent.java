/*
 * The two constructors fill disjoint fields: the file form for upload outcomes, and the id form
 * for deletion. When the file form is used, photoId and albumId stay 0; when the id form is used,
 * file stays null. Subscribers pick which fields to read from getEventType.
 */
package com.sydato.android.messaging.event;

import java.io.File;

/**
 * Outcome of a photo upload (with the uploaded file) or the deletion of a photo (with its ids).
 */
public class PhotoEvent {

    public enum EventType {
        UPLOAD_SUCCESS,
        UPLOAD_FAILURE,
        DELETED
    }

    private final EventType eventType;
    private File file;
    /**
     * Stays 0 when the file constructor is used, so it is only meaningful for DELETED.
     */
    private int photoId;
    private int albumId;

    public PhotoEvent(File file, EventType eventType) {
        this.file = file;
        this.eventType = eventType;
    }

    public PhotoEvent(int photoId, int albumId, EventType eventType) {
        this.photoId = photoId;
        this.albumId = albumId;
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
