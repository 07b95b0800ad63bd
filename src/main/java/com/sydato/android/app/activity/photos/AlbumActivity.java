/*
 * Creates an AlbumFragment with the intent's extras as its arguments. When the intent names a
 * photo, it also opens that photo in the gallery on first creation.
 */
package com.sydato.android.app.activity.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentModuleActivity;

/**
 * Shows one photo album of the guide; a link to one of its photos also opens that photo.
 */
public class AlbumActivity extends SingleFragmentModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on the first creation, so the photo is not opened again after a rotation.
        long photoId = getIntent().getLongExtra(Album.KEY_PHOTO_ID, -1L);
        if (savedInstanceState == null && photoId != -1L) {
            // The album id is read as a string and parsed, so a missing or non-numeric value
            // throws here.
            long albumId = Long.parseLong(getIntent().getStringExtra(Album.KEY_ALBUM_ID));
            GalleryActivity.start(photoId, albumId, getGuide().getGuideId(), this);
        }
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new AlbumFragment();
        // The fragment reads the album id from these arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
