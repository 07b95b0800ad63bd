/*
 * Stores one user's likes keyed by the liked object's content type and id. A lookup therefore
 * rebuilds the key from the object itself instead of searching. getLike and generateKey both go
 * through makeKey, which keeps the two key forms equal.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.util.ModelUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * Cache of one user's likes, keyed by content type and object id, so a liked object finds its
 * like.
 */
public class LikeCache extends Cache {

    private static final String DB_NAME = "likes";

    public LikeCache(Context context, int userId) {
        super(context, String.format("%s:%s", DB_NAME, userId));
    }

    /**
     * Null while nobody is signed in.
     */
    public static LikeCache getLikeCacheForCurrentUser(Context context) {
        return GlobalsUtil.CURRENT_USER != null ? new LikeCache(context, GlobalsUtil.CURRENT_USER.getId()) : null;
    }

    public Like getLike(Object likeObject) {
        // The key is built by hand as dbName, a colon and makeKey's result. It must stay in step
        // with the key under which written likes are stored.
        return (Like) read(String.format("%s:%s", dbName,
                makeKey(NaturalKey.getContentTypeForObject(likeObject), ModelUtil.getIdForObject(likeObject))), Like.class);
    }

    public boolean isLiked(Object likeObject) {
        Like like = getLike(likeObject);
        // Returns false both when no like is stored and when the stored like is not marked as
        // liked.
        return like != null && like.isLiked();
    }

    @Override
    protected String generateKey(Object obj) {
        return makeKey(((Like) obj).getContentType(), ((Like) obj).getObjectId());
    }

    private static String makeKey(NaturalKey.ContentType contentType, long objectId) {
        // For an enum constant T and id 42, this gives T:00000000000000000042.
        return String.format("%s:%020d", contentType, objectId);
    }
}
