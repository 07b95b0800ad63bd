/*
 * Runs the upload of a photo post for one feed card and keeps that card's views in step. The
 * constructor stores the post data and views, registers on the EventBus and makes the retry button
 * call beginPhotoUpload. beginPhotoUpload shows progress and runs a PhotoPostUploadTask, passing
 * this helper along, and handlePhotoUploadResponse unregisters and shows either the finished state
 * or the retry button with a failure message. loadImage draws the uploaded photo into a visible
 * image view, or otherwise posts a sticky UPDATED_POST feed event.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.feed.misc.PhotoPostUploadTask;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PhotoPostUploaderTaskHelper implements MessageListener {
    
    private Context context;
    String postText;
    ProgressBar uploadProgressBar;
    Bitmap localBitmap;
    /**
     * Overwritten by the constructor; the task receives it as the album to upload into.
     */
    int albumId = -1;
    ComponentButton retryUploadButton;
    Map<String, Tag> tags;
    ImageView postImage;
    TextView imageLoadingTextView;
    /**
     * Passed to the upload task, the photo loader and the UPDATED_POST event together with
     * oldPost.
     */
    Integer tempPostId;
    Post oldPost;
    
    public PhotoPostUploaderTaskHelper(Context context,
                                       Post oldPost,
                                       String postText,
                                       ProgressBar uploadProgressBar,
                                       ImageView postImage,
                                       TextView imageLoadingTextView,
                                       Bitmap localBitmap,
                                       int albumId,
                                       ComponentButton retryUploadButton,
                                       Map<String, Tag> tags,
                                       Integer tempPostId) {
        this.context = context;
        this.postText = postText;
        this.uploadProgressBar = uploadProgressBar;
        this.localBitmap = localBitmap;
        this.albumId = albumId;
        this.retryUploadButton = retryUploadButton;
        this.tags = tags;
        this.postImage = postImage;
        this.imageLoadingTextView = imageLoadingTextView;
        this.tempPostId = tempPostId;
        this.oldPost = oldPost;
        // Registers so that Refresh events reach onEventMainThread(Refresh).
        EventBus.getDefault().register(this);
        loadEvents();

        // Retrying runs the whole upload again with the same post text, bitmap and tags.
        retryUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginPhotoUpload();
            }
        });
    }
    
    public void onEventMainThread(Refresh refresh) {
        loadEvents();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    public void beginPhotoUpload() {
        // handlePhotoUploadResponse unregisters, so a retry after a finished upload registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The views are switched only from their idle or failed state to the loading state; views
        // already in that state are left alone.
        if (retryUploadButton.getVisibility() == View.VISIBLE) {
            retryUploadButton.setVisibility(View.GONE);
        }
        if (uploadProgressBar.getVisibility() == View.GONE) {
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressBar.setIndeterminate(true);
        }
        if (imageLoadingTextView.getVisibility() == View.GONE) {
            imageLoadingTextView.setVisibility(View.VISIBLE);
            imageLoadingTextView.setText(context.getString(R.string.LOADING_IMAGE));
        }

        // This helper is passed to the task. An empty product identifier is sent when no guide is
        // loaded.
        new PhotoPostUploadTask(context,
                uploadProgressBar,
                (GlobalsUtil.GUIDE != null) ? GlobalsUtil.GUIDE.getProductIdentifier() : "",
                albumId,
                postText,
                localBitmap,
                this,
                tags,
                tempPostId,
                oldPost).execute();
    }

    public void handlePhotoUploadResponse(boolean isSuccess) {
        // Unregisters on success and on failure alike.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only the progress bar is null-checked; the retry button and loading text are used as
        // given.
        if (uploadProgressBar != null) {
            uploadProgressBar.setVisibility(View.GONE);
            retryUploadButton.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
            imageLoadingTextView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
            if (!isSuccess) {
                // After a failure the retry button and this text stay visible until the next
                // attempt.
                imageLoadingTextView.setText(context.getString(R.string.IMAGE_UPLOAD_FAILURE));
            }
        }
    }

    public void loadImage(Post postObject) {
        // Without a photo URL nothing happens. The load itself uses the medium image URL, not the
        // URL checked here.
        if (postObject != null
                && postObject.getPhoto() != null
                && postObject.getPhoto().getUrl() != null) {
            if (postImage != null && postImage.getVisibility() == View.VISIBLE) {
                // The visible view is made invisible at full opacity so the animated load can
                // reveal it.
                postImage.setVisibility(View.INVISIBLE);
                postImage.setAlpha(1.0f);
                PhotoUtil.loadPhotoWithAnimation(context,
                        postObject.getPhoto().getImage().getMediumUrl(),
                        PhotoUtil.getDarkImageBackgroundColor(context),
                        postImage,
                        postObject,
                        tempPostId,
                        oldPost);

            } else {
                // Sent sticky, so a subscriber that registers later still receives the updated
                // post.
                EventBus.getDefault().postSticky(new FeedEvent(postObject, FeedEvent.EventType.UPDATED_POST, tempPostId, oldPost));
            }
        }
    }
    
    private void loadEvents() {}
    
    /**
     * Posting this event to the default bus calls onEventMainThread(Refresh) on each registered
     * helper.
     */
    public static class Refresh extends Event {}
}
