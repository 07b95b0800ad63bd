/*
 * Builds the launch intent for the album screen from a guide URI, adding the album named by the
 * URI's album parameter and guide id as extras.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.AlbumActivity;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.NewIntentFactory;

public class AlbumIntentFactory extends NewIntentFactory {

    private static final String KEY_ALBUM_ID = "album";

    @Override
    protected String getIdString() {
        return KEY_ALBUM_ID;
    }

    @Override
    protected boolean castIdToString() {
        return true;
    }

    public AlbumIntentFactory() {
        super(AlbumActivity.class);
    }

    @Override
    public Intent createBaseIntent(GuideUri uri, Context context) {
        Intent intent = super.createBaseIntent(uri, context);

        Album album = fromUri(uri, intent);
        album.toExtras(intent);
        return intent;
    }


    private static Album fromUri(GuideUri uri, Intent current) {
        // The URI parameter takes precedence, and otherwise an extra already in the base intent
        // under the same key is used. Long.parseLong throws if neither yields a numeric string,
        // for example null or "abc".
        String albumId = uri.parameters.hasKey(KEY_ALBUM_ID) ? uri.parameters.get(KEY_ALBUM_ID) : current.getStringExtra(KEY_ALBUM_ID);
        int guideId = uri.guideId;

        return new Album(Long.parseLong(albumId), guideId, -1L);
    }
}
