/*
 * Turns a guide URI for a photo into an intent for AlbumActivity. The URI's last segment supplies
 * the photo id and the segment before it supplies the album id; both go into the intent extras
 * through Album.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.ProductIdentifierIntentFactory;

public class PhotoIntentFactory extends ProductIdentifierIntentFactory {

    public PhotoIntentFactory() {
        super(AlbumActivity.class);
    }

    @Override
    protected String getIdString() {
        return "photoId";
    }

    @Override
    public Intent createBaseIntent(GuideUri uri, Context context) {
        Intent intent = super.createBaseIntent(uri, context);

        int albumId = getParentId(uri);
        // Assumes at least one module; the last segment is taken as the photo.
        int photoId = uri.modules[uri.modules.length - 1].getId();
        Album album = new Album(albumId, uri.guideId, photoId);
        album.toExtras(intent);

        return intent;
    }

    /**
     * For modules [album 12, photo 345] this returns 12; a single module, or a parent segment
     * without an id, gives -1.
     */
    private static int getParentId(GuideUri uri) {
        int ret = -1;
        int numModules = uri.modules.length;
        if (numModules >= 2) {
            GuideUri.Segment parentSegment = uri.modules[numModules - 2];
            if (parentSegment.hasId()) {
                ret = parentSegment.getId();
            }
        }

        return ret;
    }
}
