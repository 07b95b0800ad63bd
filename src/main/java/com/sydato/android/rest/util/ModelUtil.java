/*
 * Gives the server id of an object the app can like or comment on.
 */
package com.sydato.android.rest.util;

import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.rest.model.AlbumPhoto;

public class ModelUtil {

    /**
     * The server id of a posting, feed photo or album photo; -1 for anything else.
     */
    public static int getIdForObject(Object object) {
        // Checks the same three types that NaturalKey.getContentTypeForObject recognises; null
        // gives -1.
        if (object instanceof Posting) {
            return ((Posting) object).getId();
        } else if (object instanceof Photo) {
            return ((Photo) object).getId();
        } else if (object instanceof AlbumPhoto) {
            return ((AlbumPhoto) object).getId();
        }
        return -1;
    }
}
