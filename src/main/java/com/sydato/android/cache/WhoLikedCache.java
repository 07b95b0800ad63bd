/*
 * Keeps, per guide, one WhoLiked record per liked object under a key rebuilt from the object's
 * content type and id. Metadata holds a last-checked time per object id. Lookups need no search,
 * because the key is derived directly from the object.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.model.WhoLiked;
import com.sydato.android.rest.util.ModelUtil;

/**
 * Cache of who liked the objects of one guide, keyed by content type and object id; each object
 * keeps its own last-checked time.
 */
public class WhoLikedCache extends Cache {

    private static final String DB_NAME = "who_liked";

    public WhoLikedCache(Context context, String productIdentifier) {
        super(context, String.format("%s:%s", DB_NAME, productIdentifier));
    }

    public WhoLiked getWhoHasLiked(Object likeObject) {
        // Uses the same key form as generateKey: dbName, a colon and makeKey's result.
        return (WhoLiked) read(String.format("%s:%s", dbName,
                makeKey(NaturalKey.getContentTypeForObject(likeObject), ModelUtil.getIdForObject(likeObject))), WhoLiked.class);
    }

    public void updateLastTimeChecked(int objectId) {
        // Stored as System.currentTimeMillis under LAST_UPDATE_CHECK_KEY, a colon and the object
        // id.
        writeMetadata(LAST_UPDATE_CHECK_KEY + ":" + objectId, System.currentTimeMillis());
    }

    public long getLastTimeChecked(int objectId) {
        Object lastTimeChecked = readMetadata(LAST_UPDATE_CHECK_KEY + ":" + objectId);
        // Returns 0 when the object has never been checked, which is earlier than any recorded
        // time.
        return lastTimeChecked instanceof Long ? (Long) lastTimeChecked : 0L;
    }

    @Override
    protected String generateKey(Object obj) {
        return makeKey(((WhoLiked) obj).getContentType(), ((WhoLiked) obj).getObjectId());
    }

    private static String makeKey(NaturalKey.ContentType contentType, long objectId) {
        // For an enum constant T and id 7, this gives T:00000000000000000007. The same form is
        // used for reads and writes.
        return String.format("%s:%020d", contentType, objectId);
    }
}
