/*
 * Loads photos into image views through Picasso, keeps the temporary ids of photo posts whose
 * upload has started, and runs the download, delete and report actions for a photo given either as
 * a feed Post or as an AlbumPhoto. Delete and report each open a confirmation dialog and resolve
 * the photo id from the content object. They then send an asynchronous PhotoApi call through
 * RestClient and react in its callback with a toast, an analytics event and, for deletes, a sticky
 * EventBus event. The temp-id collections and the photoId field are static, so every caller shares
 * them.
 */
package com.sydato.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.SavePhotoUtil;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Response;

/**
 * All members are static. The temp-id list keeps ids in the order they were first added, which
 * getLastPhotoPostTempIdFromList relies on. The progress set only answers whether an id is
 * present.
 */
@SuppressWarnings("deprecation")
public class PhotoUtil {

    // Holds all the temp id's of photo posts that has started uploading.
    private static List<Integer> mPhotoPostTempIdList = new ArrayList<>();

    // Holds all the id's of photo posts where the upload is on the progress.
    private static HashSet<Integer> mPhotoPostUploadProgressSet = new HashSet<>();


    /**
     * Tag for the debug lines written by the two tracking methods and by the shared event builder.
     */
    private static String PHOTO_INTERACTION_TRACKING_LOG_TAG = "PHOTO INTERACTION TRACKING";

    /**
     * Loads a photo using picasso into an ImageView
     * @param context [Context] - context reference
     * @param photoUrl [String] - url of photo
     * @param placeholderColor [Integer] - color for placeholder image
     * @param photoContainer [ImageView] - view to add photo to after loading
     */
    public static void loadPhoto(Context context, String photoUrl, int placeholderColor, ImageView photoContainer) {
        // fit() waits until the ImageView has been measured and resizes the image to its bounds.
        // centerCrop() then fills those bounds and crops the overflow. The solid placeholder color
        // shows until the image arrives.
        Picasso
                .with(context)
                .load(photoUrl)
                .placeholder(new ColorDrawable(placeholderColor))
                .fit()
                .centerCrop()
                .into(photoContainer);
    }

    /**
     * Photo id resolved when a delete or report is confirmed. The click handlers in deletePhoto
     * and reportPhoto reset it to -1 and then assign it, and their REST callbacks read it again
     * for tracking. It stays -1 when the content object is neither a Post with a photo nor an
     * AlbumPhoto.
     */
    static int photoId = -1;

    /**
     * Loads a photo into an ImageView with a zoom animation and posts an updated post event afterwards
     * @param context [Context] - context reference
     * @param photoUrl [String] - url of photo
     * @param photoContainer [ImageView] - view to add photo to after loading
     */
    public static void loadPhotoWithAnimation(Context context, String photoUrl, int placeholderColor,
                                              ImageView photoContainer, final Post post, final Integer tempPostId,
                                              final Post oldPost) {
        // Both outcomes end in a sticky FeedEvent of type UPDATED_POST carrying post, tempPostId
        // and oldPost. After a successful load it is posted 100 ms after the zoom-out animation
        // ends; after a failure it is posted at once.
        Target target = new Target() {

            // Posts the updated post event shortly after the zoom animation ends.
            private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The Handler binds to the looper of the thread running the animation
                    // callback, so the delayed post runs on that same thread.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            EventBus.getDefault().postSticky(new FeedEvent(post, FeedEvent.EventType.UPDATED_POST,
                                    tempPostId, oldPost));
                        }
                    }, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A Target receives the bitmap instead of the view, so the image, the center-crop
                // scale type and visibility are set here before the animation starts.
                photoContainer.setImageBitmap(bitmap);
                photoContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoContainer.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
                anim.setAnimationListener(animationListener);
                photoContainer.startAnimation(anim);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                EventBus.getDefault().postSticky(new FeedEvent(post, FeedEvent.EventType.UPDATED_POST, tempPostId, oldPost));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        };
        // Picasso holds a Target only by a weak reference, so keeping it as the view's tag keeps
        // it reachable until the load finishes. Without this the callbacks could be lost to
        // garbage collection.
        photoContainer.setTag(target);
        // skipMemoryCache() makes this request skip Picasso's memory cache lookup.
        Picasso
                .with(context)
                .load(photoUrl)
                .skipMemoryCache()
                .into(target);
    }

    /**
     * Get a darker color for placeholder background
     * @param context [Context] - context reference
     * @return [Integer] - placeholder color value
     */
    public static int getDarkImageBackgroundColor(Context context) {
        // resolveRefs true follows resource references. The dimen must hold a float for getFloat()
        // to yield the darken amount applied to the secondary icon color.
        TypedValue val = new TypedValue();
        context.getResources().getValue(R.dimen.image_placeholder_bgd_darken_amount, val, true);
        float darkenAmount = val.getFloat();
        return ColorUtil.darken(context.getResources().getColor(R.color.app_bgd_icon_secondary), darkenAmount);
    }

    /**
     * Sets the id of the photo post to a collection
     * @param photoPostTempId
     */
    public static void setPhotoPostTempId(Integer photoPostTempId) {
        // The condition reduces to "not already in the list", because an empty list contains
        // nothing. Each id is therefore stored once, at its first position: adding 5, 7 and then 5
        // again leaves [5, 7].
        if ((!mPhotoPostTempIdList.isEmpty() && !mPhotoPostTempIdList.contains(photoPostTempId))
                || mPhotoPostTempIdList.isEmpty()) {
            mPhotoPostTempIdList.add(photoPostTempId);
        }
    }

    /**
     * Removes the id of the photo post from the collection
     * @param photoPostTempId
     */
    public static void removePhotoPostTempIdFromList(Integer photoPostTempId) {
        // Because the argument is an Integer, List.remove(Object) is chosen, so the value is
        // removed rather than the element at that index. An id that is not present leaves the list
        // unchanged.
        if ((mPhotoPostTempIdList != null && !mPhotoPostTempIdList.isEmpty())
                && mPhotoPostTempIdList.contains(photoPostTempId)) {
            mPhotoPostTempIdList.remove(photoPostTempId);
        }
    }

    /**
     * @return the last updated photo post temp id
     */
    public static Integer getLastPhotoPostTempIdFromList() {
        // Returns the most recently added id still in the list, or -1 when the list is empty.
        // After adding 5 and 7 it returns 7; after removing 7 it returns 5.
        return !mPhotoPostTempIdList.isEmpty() ? mPhotoPostTempIdList.get(mPhotoPostTempIdList.size() - 1) : -1;
    }

    /**
     * Add the id of the photo post that is on the upload progress
     * @param photoPostTempId
     */
    public static void setIdToPhotoPostUploadProgressSet(Integer photoPostTempId) {
        // Set semantics make repeated adds of one id harmless, and a single remove clears it
        // however often it was added.
        mPhotoPostUploadProgressSet.add(photoPostTempId);
    }

    /**
     * Checks if the id exists in the set
     * @param photoPostTempId
     */
    public static boolean isIdInPhotoPostUploadProgressSet(Integer photoPostTempId) {
        return (!mPhotoPostUploadProgressSet.isEmpty() && mPhotoPostUploadProgressSet.contains(photoPostTempId));
    }

    /**
     * Removes the id from the upload progress set
     * @param photoPostTempId
     */
    public static void removeIdFromPhotoPostUploadProgressSet(Integer photoPostTempId) {
        mPhotoPostUploadProgressSet.remove(photoPostTempId);
    }

    /**
     * Does nothing when photo is null. The file name is the text after the last '/' in the photo
     * URL, so a URL ending in "album/12/pic.jpg" is saved as "pic.jpg" in the download folder
     * under the external storage root.
     */
    public static void downloadPhoto(Context context, AlbumPhoto photo, Bitmap photoToDownload) {

        if (photo != null) {
            String[] urlParts = photo.getUrl().split("/");
            // Get the last element of url string which is the name
            String photoName = urlParts[urlParts.length - 1];
            SavePhotoUtil.saveToSdCard(context, photoToDownload, Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + context.getString(R.string.DOWNLOAD_PHOTO_FOLDER) + File.separator, photoName);
        }

    }

    /**
     * Only the DELETE button sends the request; cancelling, or a null contentObject, sends
     * nothing. When finishCurrentView is true the context must be an Activity, because it is cast
     * to one after a successful album-photo delete.
     */
    @SuppressLint("StringFormatInvalid")
    public static void deletePhoto(final Context context, final Object contentObject, final boolean finishCurrentView) {
        if (contentObject != null) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.ALERT_DELETE_PHOTO,
                                context.getResources().getString(R.string.PHOTO)))
                    .setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final RestClient client = new RestClient(AlbumPhoto.class);

                            photoId = -1;
                            if (contentObject instanceof Post && ((Post) contentObject).getPhoto() != null) {
                                photoId = ((Post) contentObject).getPhoto().getId();
                            } else if (contentObject instanceof AlbumPhoto) {
                                photoId = ((AlbumPhoto) contentObject).getId();
                            }

                            client.setCallback(new RestClient.RestCallback() {
                                @Override
                                public void onSuccess(Response<Object> response) {
                                    // The album id is read again from the same object, and only
                                    // the album-photo branch below uses it.
                                    int albumId = -1;
                                    if (contentObject instanceof Post && ((Post) contentObject).getPhoto() != null) {
                                        albumId = ((Post) contentObject).getPhoto().getAlbumId();
                                    } else if (contentObject instanceof AlbumPhoto) {
                                        albumId = ((AlbumPhoto) contentObject).getAlbumId();
                                    }
                                    // onSuccess can receive a non-2xx status, so the status is
                                    // checked before any confirmation, tracking or event.
                                    if (response.isSuccessful()) {
                                        ToastUtil.showToastBottom(context, context.getResources()
                                                .getString(R.string.CONFIRMATION_DELETE_PHOTO, context.getResources()
                                                .getString(R.string.PHOTO)));

                                        // An album photo is tracked and announced only when its
                                        // album id is positive and a guide album with a non-empty
                                        // URL exists for it; otherwise only the toast is shown.
                                        // The sticky PhotoEvent is posted before finishing or
                                        // launching the album URL, so a screen opened afterwards
                                        // can still receive it.
                                        if (contentObject instanceof AlbumPhoto && albumId > 0
                                                && PhotoAlbumUtil.getGuideAlbum(context, albumId) != null
                                                && !TextUtils.isEmpty(PhotoAlbumUtil.getGuideAlbum(context, albumId).getUrl())) {

                                            trackDeletedPhoto(photoId, albumId);

                                            EventBus.getDefault().postSticky(new PhotoEvent(photoId, albumId,
                                                    PhotoEvent.EventType.DELETED));
                                            if (finishCurrentView) {
                                                ((Activity) context).finish();
                                            } else {
                                                UriLauncher.launch(PhotoAlbumUtil.getGuideAlbum(context, albumId)
                                                        .getUrl(), context);
                                            }
                                        } else if (contentObject instanceof Post) {
                                            // A feed post is tracked with its card type and post
                                            // id. A sticky FeedEvent of type DELETED then hands
                                            // the whole Post to subscribers.
                                            FeedUtil.trackDeletedPhotoPost(((Post) contentObject).getCardType(),((Post) contentObject).getId(),photoId);

                                            EventBus.getDefault().postSticky(new FeedEvent((Post) contentObject,
                                                    FeedEvent.EventType.DELETED));
                                        }
                                    } else {
                                        ToastUtil.showToastBottom(context, R.string.ERROR);
                                    }
                                }

                                @Override
                                public void onFailure(Response<Object> response) {
                                    // Both failure paths pass a message to the client's shared
                                    // failure handling: one for an error response, one for a
                                    // thrown exception.
                                    client.onApiCallFailure(context, response.message());
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    client.onApiCallFailure(context, t.getLocalizedMessage());
                                }
                            });

                            // A missing session is sent as an empty string. Session data and
                            // photoId are passed in that order as the arguments of the PhotoApi
                            // method looked up by the name "deletePhoto".
                            String sessionData = SessionState.getInstance(context).getData();
                            client.requestAsync(PhotoApi.class, "deletePhoto",
                                    sessionData == null ? "" : sessionData,
                                    photoId);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        }
    }

    /**
     * Uses the same dialog and photo-id resolution as deletePhoto. It sends reportPhoto with the
     * guide's product identifier instead of session data, and confirms with a toast instead of
     * posting events.
     */
    @SuppressLint("StringFormatInvalid")
    public static void reportPhoto(final Context context, final Object contentObject) {
        if (contentObject != null) {
            new AlertDialog.Builder(context).setTitle(R.string.CONFIRM)
                    .setMessage(context.getResources().getString(R.string.PHOTO_REPORT))
                    .setPositiveButton(R.string.CONFIRM_REPORT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final RestClient client = new RestClient(AlbumPhoto.class);

                            photoId = -1;
                            if (contentObject instanceof Post && ((Post) contentObject).getPhoto() != null) {
                                photoId = ((Post) contentObject).getPhoto().getId();
                            } else if (contentObject instanceof AlbumPhoto) {
                                photoId = ((AlbumPhoto) contentObject).getId();
                            }

                            client.setCallback(new RestClient.RestCallback() {
                                @Override
                                public void onSuccess(Response<Object> response) {
                                    if (contentObject instanceof Post && ((Post) contentObject).getPhoto() != null) {
                                        FeedUtil.trackReportPhotoPost(((Post) contentObject).getCardType(), ((Post) contentObject).getId(), photoId);
                                    } else if (contentObject instanceof AlbumPhoto) {
                                        trackReportPhoto(photoId, ((AlbumPhoto) contentObject).getAlbumId());
                                    }
                                    ToastUtil.showToastBottom(context, R.string.REPORTED_SUCCESSFULLY);
                                }

                                @Override
                                public void onFailure(Response<Object> response) {
                                    client.onApiCallFailure(context, response.message());
                                }

                                @Override
                                public void onFailure(final Throwable t) {
                                    client.onApiCallFailure(context, t.getLocalizedMessage());
                                }

                            });

                            // An unset guide is sent as an empty product identifier.
                            String productIdentifier = GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getProductIdentifier() : "";
                            client.requestAsync(PhotoApi.class, "reportPhoto",
                                    productIdentifier, photoId);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        }
    }

    /**
     * Photo and album ids are added on top of the guide and organization ids from
     * createTrackerEventCommon, and the built event goes to AnalyticsTrackerUtil.
     */
    public static void trackDeletedPhoto(int photoId, int albumId) {
        String message = String.format("deleted photo id=%s album id=%s", photoId, albumId);
        Log.d(PHOTO_INTERACTION_TRACKING_LOG_TAG, message);
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("PhotoDeleted")
                .addProperty("photo_id", photoId)
                .addProperty("album_id", albumId)
                .build()
        );
    }

    public static void trackReportPhoto(int photoId, int albumId) {
        String message = String.format("reported photo id=%s album id =%s", photoId, albumId);
        Log.d(PHOTO_INTERACTION_TRACKING_LOG_TAG, message);
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("PhotoReported")
                .addProperty("photo_id", photoId)
                .addProperty("album_id", albumId)
                .build()
        );
    }

    /**
     * Returns the builder without calling build(), so callers can add their own properties first.
     * Every photo event therefore carries guide_id and organization_id.
     */
    private static TrackerEventBuilder createTrackerEventCommon(String eventName) {

        String message = String.format("event name=%s guide id=%s org id=%s", eventName, GlobalsUtil.GUIDE_ID, GlobalsUtil.GUIDE_OWNER_ID);
        Log.d(PHOTO_INTERACTION_TRACKING_LOG_TAG, message);

        return new TrackerEventBuilder()
                .setEvent(eventName)
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID);
    }
}
