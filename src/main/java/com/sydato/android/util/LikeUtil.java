/*
 * Toggles the current user's like on a posting or photo through an asynchronous REST call, then
 * brings local caches, views and EventBus listeners into line with the new state. A guest on a
 * non-SSO client gets a login dialog instead. Choosing log in registers a one-shot activity-result
 * observer that replays the same like after a successful login. An SSO client rejected with 401 or
 * 403 takes the same replay path through the SSO login screen. On success the new count is the
 * cached or model count plus or minus one. It is written to the album photo cache, the per-user
 * like cache and the who-liked cache, then shown and broadcast. The helpers read and write the
 * same caches when binding rows.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.cache.WhoLikedCache;
import com.sydato.android.factory.AlbumPhotoFactory;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.LikeUpdatedEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.model.WhoLiked;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.rest.util.ModelUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class LikeUtil {

    /**
     * Request codes passed to the login screens. The observer from attachObserver replays the like
     * only when a RESULT_OK arrives with one of these two codes.
     */
    public final static int LOGIN_REQUEST_CODE_LIKE_POST = 11;
    public final static int LOGIN_REQUEST_CODE_LIKE_PHOTO = 12;

    /**
     * Like/Unlike the object and update count
     * Post and Photos will wire FeedEvent
     * likeText can be null.
     * @param clickListenerView
     * @param likeObject
     * @param heartImageView
     * @param likeText
     * @param isPhotoCommentView
     */
    public static void like(
            final View clickListenerView,
            final Object likeObject,
            ImageView heartImageView,
            TextView likeText,
            boolean isPhotoCommentView) {

        // The content type is derived from the object itself and no feed card is passed, so a
        // photo like posts a photo event rather than a feed-card update.
        like(
                clickListenerView,
                likeObject,
                NaturalKey.getContentTypeForObject(likeObject),
                heartImageView,
                likeText,
                null, /* no card reference */
                isPhotoCommentView);

    }

    /**
     * Like/Unlike object and update count
     * @param clickListenerView
     * @param likeObject
     * @param contentType
     * @param heartImageView
     * @param likeText
     * @param feedCardObject
     * @param isPhotoCommentView
     */
    public static void like(
            final View clickListenerView,
            final Object likeObject,
            final NaturalKey.ContentType contentType,
            ImageView heartImageView,
            TextView likeText,
            Object feedCardObject,
            boolean isPhotoCommentView) {

        // Anything other than a Posting, Photo or AlbumPhoto, or a missing view or content type,
        // is ignored silently, with no dialog and no request.
        if (clickListenerView == null
                || likeObject == null
                || contentType == null
                || !(     likeObject instanceof Posting
                       || likeObject instanceof Photo
                       || likeObject instanceof AlbumPhoto)) {
            return;
        }

        // The login replay needs an ObservableActivity to register on. When neither the view's
        // context nor its parent's context is one, the call does nothing.
        final Context context = getObservableActivityContext(clickListenerView);
        if (context == null) {
            return;
        }

        // SSO clients skip the local logged-in check and always send the request. Their
        // authentication failures are handled in onFailure instead.
        if (!AccountUtil.isSSOClient(context) && !SessionState.getInstance(context).isUserLoggedIn()) {
            new AlertDialog
                .Builder(context)
                .setMessage(context.getResources().getString(
                    likeObject instanceof Posting ? R.string.LOGIN_TO_LIKE_POST : R.string.LOGIN_TO_LIKE_PHOTO))
                .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The observer is registered before the login screen starts so the result
                        // reaches it. The replayed like always passes false for
                        // isPhotoCommentView.
                        attachObserver(likeObject, clickListenerView, heartImageView, likeText, contentType, feedCardObject);
                        LoginActivity.startForResult(
                            (Activity) context
                            , likeObject instanceof Posting
                                ? LOGIN_REQUEST_CODE_LIKE_POST
                                : LOGIN_REQUEST_CODE_LIKE_PHOTO);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();

        } else {
            // Disabled while the request is in flight to stop double toggles; it is re-enabled once
            // the request completes.
            clickListenerView.setEnabled(false);

            // The direction comes from the per-user like cache, not from the heart's tag. For a
            // Post carrying a photo, the photo's entry is read (see isLiked).
            boolean isAlreadyLiked = LikeUtil.isLiked(context, likeObject);

            // An id of -1 skips every cache write in the success handler, while the view and event
            // updates still run.
            final int objectId                  = ModelUtil.getIdForObject(likeObject);
            final boolean isLiking              = !isAlreadyLiked;
            final ImageView finalHeartImageView = heartImageView;
            final TextView finalLikeTextView    = likeText;
            final Object finalFeedCardObject    = feedCardObject;
            final boolean finalIsPhotoCommentView = isPhotoCommentView;

            // A null token is sent as an empty string when the request is made.
            String userToken = SessionState.getInstance(context).getData();
            final RestClient client = new RestClient(LikePayload.class);
            client.setCallback(new RestClient.RestCallback() {
                @Override
                public void onSuccess(Response<Object> response) {
                    // A response with no body counts as an error. It shows a toast and re-enables
                    // the view without touching any cache or model.
                    if (response.body() != null) {

                        Photo post = null;
                        AlbumPhoto album = null;
                        Posting posting = null;
                        // A Post wrapping a photo is handled as that photo: post drives the count,
                        // the caches and the photo-branch events. In that case posting only serves
                        // the count fallback below.
                        if (likeObject instanceof Posting) {

                            if (likeObject instanceof Post && ((Post)likeObject).getPhoto() != null) {
                                post = ((Post)likeObject).getPhoto();
                                posting = (Posting)likeObject; /* Special case, Photo as Post - add this to posting so we dont send back original event */

                            } else {
                                posting = (Posting) likeObject;
                            }

                        } else if (likeObject instanceof Photo) {
                            post = (Photo)likeObject;

                        } else if (likeObject instanceof AlbumPhoto) {
                            album = (AlbumPhoto)likeObject;
                        }

                        // Here -1 means no count has been found yet. Photos and album photos
                        // always set a count. A plain posting leaves -1 and reads its own count
                        // just below.
                        int likeCount = -1;
                        Object likeTarget = null;
                        if (post != null) {
                            likeCount = getLikeCount(context, post);
                            likeTarget = post;

                        } else if (album != null) {
                            likeCount = getLikeCount(context, album);
                            likeTarget = album;

                        } else {
                            likeTarget = posting;
                        }

                        // If Posting, PhotoAlbum, etc do not have a count
                        if (likeCount == -1 && posting != null) {
                            likeCount = getLikeCount(context, posting);
                        }

                        // The cached count is shifted by one in the chosen direction and floored
                        // at zero. For example, 4 becomes 5 when liking, and 0 when unliking gives
                        // -1, which is clamped to 0.
                        likeCount += isLiking ? 1 : -1;
                        likeCount = likeCount < 0 ? 0 : likeCount;

                        // We have a valid object to cache
                        if (objectId != -1) {

                            // Update like count if this object that is liked is a photo
                            if (post != null || album != null) {
                                // For a Photo, the album's cached AlbumPhoto is reused or built
                                // from the Photo, so the new count and liked flag are stored even
                                // if the photo was never cached.
                                AlbumPhotoCache photoCache = null;

                                // Create a new album photo or get from cache
                                if (post != null) {
                                    photoCache = new AlbumPhotoCache(context, post.getAlbumId());
                                    album = photoCache != null ? photoCache.getPhoto(post.getId()) : null;
                                    album = album != null ? album : AlbumPhotoFactory.createAlbumPhoto(post);

                                } else if (album != null) {
                                    photoCache = new AlbumPhotoCache(context, album.getAlbumId());
                                }

                                // Update cache if album and cache exists
                                if (photoCache != null && album != null) {
                                    album.setLikeCount(likeCount);
                                    album.setIsLiked(isLiking);
                                    photoCache.write(album);
                                    photoCache.close();
                                }
                            }

                            // Update user like cache and "who liked" cache
                            LikeUtil.updateLikeCache(context, likeTarget, isLiking);
                            LikeUtil.updateWhoLikedCache(context, likeTarget, isLiking);
                        }

                        // Update like count text
                        if (finalLikeTextView != null) {
                            setLikeCount(finalLikeTextView, likeCount);
                        }

                        // We are dealing with an Post (Feed Card)
                        if (post == null && album == null) {

                            if (posting != null) {
                                // Update Heart to reflect state
                                if (finalHeartImageView != null) {
                                    int colorResId = isLiking
                                        ? R.color.card_icon_primary
                                        : R.color.card_icon_secondary;

                                    finalHeartImageView.setImageDrawable(
                                        DrawableUtil.tint(context, R.drawable.ic_feed_heart, colorResId));
                                }

                                // Update underlying post
                                posting.setLiked(isLiking);
                                posting.setLikeCount(likeCount);

                                // Post Updated Post Event
                                EventBus.getDefault().post(new FeedEvent(posting, FeedEvent.EventType.UPDATED_POST));

                                // Log Event
                                FeedUtil.trackCardLike(posting.getCardType(), posting.getId(), likeCount);
                            }

                        } else { // We are dealing with a Photo (Feed Card or Album)

                            // Update Photo object
                            if (post != null) {
                                post.setLikeCount(likeCount);

                            } else {
                                album.setLikeCount(likeCount);
                            }

                            // Update heart to reflect state, grey out heart if unliked, red if liked
                            if (finalHeartImageView != null) {
                                // In the photo branch the heart's new state is the flip of the
                                // Boolean tag written by updateHeartDrawable, not isLiking. With
                                // no Boolean tag, the heart is drawn unliked and no tag is
                                // written.
                                Object tagObject = finalHeartImageView.getTag();
                                boolean isNowLiked = false;
                                if (tagObject != null && tagObject instanceof Boolean) {
                                    isNowLiked = !(Boolean) tagObject;

                                    // We've now updated the like state, update tag too
                                    finalHeartImageView.setTag(isNowLiked); /* switch it to indicate a toggle */
                                }

                                // Draw Heart
                                if (finalIsPhotoCommentView) {
                                    finalHeartImageView.setImageDrawable(
                                        DrawableUtil.tint(
                                            context
                                            , R.drawable.ic_feed_heart
                                            , isNowLiked ? R.color.card_icon_primary : R.color.card_icon_secondary)
                                    );

                                } else {
                                    finalHeartImageView.setImageDrawable(
                                        isNowLiked
                                            ? context.getResources().getDrawable(R.drawable.ic_heart_light)
                                            : context.getResources().getDrawable(R.drawable.ic_heart_empty_light)
                                    );
                                }
                            }

                            // Update FeedCard object (if it is fed in)
                            if (finalFeedCardObject != null) {
                                FeedUtil.updateFeedCache(context, finalFeedCardObject);
                                EventBus.getDefault().post(new FeedEvent((FeedCard)finalFeedCardObject, FeedEvent.EventType.UPDATED_POST));

                            // Post the event - its a photo
                            } else if (post != null) {
                                // update the photo object in feed
                                EventBus.getDefault().post(new FeedEvent(post, isLiking));

                            } else if (album != null) {
                                EventBus.getDefault().post(new FeedEvent(album, isLiking));
                            }
                        }

                        // These two broadcasts go out after every successful toggle of any type.
                        // The second FeedEvent carries no object, only LIKED or UNLIKED.
                        EventBus.getDefault().post(new LikeUpdatedEvent());

                        EventBus.getDefault().post(new FeedEvent(
                                        null,
                                        isLiking
                                                ? FeedEvent.EventType.LIKED
                                                : FeedEvent.EventType.UNLIKED));

                        // The view is re-enabled only after every cache, view and event update
                        // above has run.
                        clickListenerView.setEnabled(true);

                    } else {
                        ToastUtil.showToastBottom(context, R.string.ERROR);
                        clickListenerView.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Response<Object> response) {
                    // For an SSO client, a 401 or 403 starts the SSO login with the same replay
                    // observer. The failure is still reported afterwards.
                    if (response != null
                        && (response.code() == 403 || response.code() == 401)
                        && AccountUtil.isSSOClient(context)) {
                        attachObserver(likeObject, clickListenerView, heartImageView, likeText, contentType, feedCardObject);
                        SSOLoginActivity.startForResult(
                                (Activity) context
                                , likeObject instanceof Posting
                                    ? LOGIN_REQUEST_CODE_LIKE_POST
                                    : LOGIN_REQUEST_CODE_LIKE_PHOTO);
                    }
                    clickListenerView.setEnabled(true);
                    client.onApiCallFailure(context, response.message());
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport error changes no cache, model or view state. It only re-enables
                    // the view and reports the message.
                    clickListenerView.setEnabled(true);
                    client.onApiCallFailure(context, t.getLocalizedMessage());
                }
            });
            client.requestAsync(LikeApi.class, "like", userToken == null ? "" : userToken, DeviceUtil.getDeviceId(context), new LikePayload(objectId, contentType, isLiking));
        }
    }


    /*****
     * HELPERS
     *****/

    public static void setLikeCount(TextView textView, Photo post, int likeCount) {
        // The album cache's count takes precedence over the argument. For an uncached photo (-1),
        // the argument is written into the cache and shown. For example, an uncached photo with 3
        // is stored and shown as 3, while a cached count of 5 shows 5 and ignores the argument.
        if (textView == null
            || post == null) {
            return;
        }

        // Get the updated count cache
        int totalLikes = LikeUtil.getLikeCountForPhoto(textView.getContext(), post);

        if (totalLikes == -1) {
            // Update the cache
            LikeUtil.updateLikeCountForPhoto(textView.getContext(), post, likeCount);
        }

        if (totalLikes == -1) {
            totalLikes = likeCount;
        }

        LikeUtil.setLikeCount(textView, totalLikes);
    }

    public static void setLikeCount(TextView textView, int likeCount) {
        if (textView == null) {
            return;
        }

        // Show the count only when there are likes
        if (likeCount > 0) {
            // The count fills a plural resource, so 1 and 2 can take different forms. Zero or a
            // negative count shows the plain LIKE label.
            textView.setText(textView.getResources().getQuantityString(R.plurals.LIKES, likeCount, likeCount));
        } else {
            textView.setText(textView.getResources().getString(R.string.LIKE)); // reset
        }
    }

    public static void updateHeartDrawable(ImageView heartImageView, Object likeObject) {
        if (heartImageView == null
            || likeObject == null) {
            return;
        }

        // The state comes from the current user's like cache, and no cache reads as not liked. The
        // Boolean tag written below is what like() flips in its photo branch.
        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(heartImageView.getContext());

        boolean isLiked = likeCache != null
                ? likeCache.isLiked(likeObject)
                : false;

        heartImageView.setImageDrawable(isLiked
                ? heartImageView.getResources().getDrawable(R.drawable.ic_heart_light)
                : heartImageView.getResources().getDrawable(R.drawable.ic_heart_empty_light));

        heartImageView.setTag(isLiked); /* keeps the like state on the view */
    }

    /**
     * Sets the heart from a known state without consulting the cache. It still writes the tag so
     * the next toggle in like() flips from the right value.
     */
    public static void updateHeartDrawable(ImageView heartImageView, boolean isLiked) {
        if (heartImageView == null) {
            return;
        }

        heartImageView.setImageDrawable(isLiked
                ? heartImageView.getResources().getDrawable(R.drawable.ic_heart_light)
                : heartImageView.getResources().getDrawable(R.drawable.ic_heart_empty_light));

        heartImageView.setTag(isLiked); /* keeps the like state on the view */
    }

    public static boolean isLiked(Context context, Object likeObject) {
        // Returns false on null input or when the current user has no like cache, which makes
        // like() treat the object as not yet liked.
        if (context == null
            || likeObject == null) {
            return false;
        }

        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(context);
        if (likeCache == null) {
            return false;
        }

        // Special Case
        if (likeObject instanceof Post
            && ((Post)likeObject).getPhoto() != null) {

            // A Post wrapping a photo is looked up as the photo, because like() writes the cache
            // entry for the photo.
            likeObject = ((Post)likeObject).getPhoto();
        }

        return likeCache.isLiked(likeObject);
    }

    public static int getLikeCount(Context context, Object object) {
        int count = 0;

        // Postings and AlbumPhotos report their model count. A Photo prefers its album-cache count
        // and falls back to its model count. Any other type gives 0.
        if (object instanceof Posting) {
            count = ((Posting)object).getLikeCount();

        } else if (object instanceof Photo) {
            Photo post = (Photo)object;
            count = LikeUtil.getLikeCountForPhoto(
                    context,
                    post.getAlbumId(),
                    post.getId());

            // Keep going -> Cache has not been established for this user
            if (count == -1) {
                count = post.getLikeCount();
            }

        } else if (object instanceof AlbumPhoto) {
            count = ((AlbumPhoto)object).getLikeCount();
        }

        return count;
    }

    public static int getLikeCountForPhoto(Context context, Photo photo) {
        // A null photo looks up album -1 and photo -1, which normally finds nothing and gives -1.
        int albumId = photo != null ? photo.getAlbumId() : -1;
        int photoId = photo != null ? photo.getId() : -1;

        return getLikeCountForPhoto(context, albumId, photoId);
    }

    public static int getLikeCountForPhoto(Context context, int albumId, int photoId) {
        // -1 means the photo is not in its album's cache. Callers take that as the signal to use
        // the model count instead. The cache is closed after the read.
        int like = -1;

        AlbumPhotoCache photoCache = new AlbumPhotoCache(context, albumId);
        if (photoCache != null) {
            AlbumPhoto album = photoCache.getPhoto(photoId);
            if (album != null) {
                like = album.getLikeCount();
            }
            photoCache.close();
        }

        return like;
    }

    public static void updateLikeCountForPhoto(Context context, Photo photo, int likeCount) {
        if (photo == null) {
            return;
        }

        // Get the photo album cache
        AlbumPhotoCache photoCache = new AlbumPhotoCache(context, photo.getAlbumId());
        if (photoCache == null) {
            return;
        }

        // Get or create a new photo cache
        AlbumPhoto albumPhoto = photoCache.getPhoto(photo.getId());
        // A cached AlbumPhoto keeps all its other fields and only its count is replaced. Otherwise
        // a new AlbumPhoto is built from the Photo before writing.
        albumPhoto = albumPhoto != null ? albumPhoto : new AlbumPhoto(photo);

        albumPhoto.setLikeCount(likeCount);
        photoCache.write(albumPhoto);
        photoCache.close();
    }



    private static void updateLikeCache(Context context, Object object, boolean isLiked) {
        // Nothing is written without a per-user like cache. An existing Like record is reused. A
        // new record is keyed by the object's content type and id, then its liked flag is set and
        // written.
        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(context);
        if (likeCache == null || object == null) {
            return;
        }

        Like like = likeCache.getLike(object);
        if (like == null) {
            like = new Like();
            like.setContentType(NaturalKey.getContentTypeForObject(object));
            like.setObjectId(ModelUtil.getIdForObject(object));
        }

        like.setLiked(isLiked);
        likeCache.write(like);
        likeCache.close();
    }

    private static void updateWhoLikedCache(Context context, Object object, boolean isLiked) {
        // Needs both a current user and a guide, because the who-liked cache is scoped by the
        // guide's product identifier.
        if (context == null
            || GlobalsUtil.CURRENT_USER == null
            || GlobalsUtil.GUIDE == null
            || object == null) {
            return;
        }

        WhoLikedCache whoLikedCache = new WhoLikedCache(context, GlobalsUtil.GUIDE.getProductIdentifier());
        WhoLiked whoLiked = whoLikedCache.getWhoHasLiked(object);

        if (whoLiked == null) {
            whoLiked = new WhoLiked();
            whoLiked.setContentType(NaturalKey.getContentTypeForObject(object));
            whoLiked.setObjectId(ModelUtil.getIdForObject(object));
        }

        List<AttendeeConnection> attendeeConnectionList = whoLiked.getUserList();
        AttendeeConnection attendeeConnection = new AttendeeConnection(GlobalsUtil.CURRENT_USER);

        // When liking, the current user is added at the head of a non-empty list if not already
        // present. When unliking, the user is removed. A null or empty list becomes a one-entry
        // list on a like and is left as is on an unlike.
        if (attendeeConnectionList != null && !attendeeConnectionList.isEmpty()) {
            if (isLiked && !attendeeConnectionList.contains(GlobalsUtil.CURRENT_USER)) { /* liked it, list already filled, this user not already liked */
                attendeeConnectionList.add(0, attendeeConnection); /* add current user to the top of list */

            } else if (!isLiked && attendeeConnectionList.contains(GlobalsUtil.CURRENT_USER)) { // unliked
                attendeeConnectionList.remove(attendeeConnection);
            }

        } else if (isLiked) {
            attendeeConnectionList = new ArrayList<>();
            attendeeConnectionList.add(attendeeConnection);
        }

        // The list is stored back even when unchanged, and the cache's last-checked time is
        // updated after every write.
        whoLiked.setUserList(attendeeConnectionList);
        whoLikedCache.write(whoLiked);
        whoLikedCache.updateLastTimeChecked();
        whoLikedCache.close();
    }


    /**
     * Attach an observer to observe when activity result returns, resubmit an attempt to like the object.
     * @param likeObject
     * @param clickListenerView
     * @param heartImageView
     * @param likeText
     * @param contentType
     * @param feedCardObject
     */
    private static void attachObserver(
            final Object likeObject,
            final View clickListenerView,
            final ImageView heartImageView,
            final TextView likeText,
            final NaturalKey.ContentType contentType,
            final Object feedCardObject) {

        // The same context lookup as in like(). The casts to ObservableActivity below depend on
        // it, and without one no observer is registered.
        final Context context = getObservableActivityContext(clickListenerView);
        if (clickListenerView == null || context == null) {
            return;
        }

        ActivityDelegate.Observer activityObserver = new ActivityDelegate.Observer() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only a successful login with one of this class's request codes replays the like,
                // and it passes false for isPhotoCommentView.
                if (resultCode == Activity.RESULT_OK
                    && (requestCode == LOGIN_REQUEST_CODE_LIKE_POST
                    || requestCode == LOGIN_REQUEST_CODE_LIKE_PHOTO)) {

                    like(clickListenerView, likeObject, contentType, heartImageView, likeText, feedCardObject, false);
                }

                // Unregister the observer
                ((ObservableActivity) context).activityObservable.unregister(this);
                return super.onActivityResult(requestCode, resultCode, data);
            }
        };

        ((ObservableActivity) context).activityObservable.register(activityObserver);
    }

    /**
     * Only the view's own context and its direct parent's context are checked. Anything further up
     * the tree gives null, which turns like() and attachObserver into no-ops.
     */
    private static Context getObservableActivityContext(View view) {
        if (view != null) {
            if (view.getContext() instanceof ObservableActivity) {
                return view.getContext();
            } else if (view.getParent() != null
                        && view.getParent() instanceof View
                        && ((View) view.getParent()).getContext() != null
                        && ((View) view.getParent()).getContext() instanceof ObservableActivity) {
                return ((View) view.getParent()).getContext();
            }
        }

        return null;
    }
}
