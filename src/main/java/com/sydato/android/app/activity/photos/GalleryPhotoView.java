/*
 * Binds one album photo into a gallery page and lets a single tap show or hide the overlays drawn
 * over it. The constructor looks up every child view from the page root and attaches the tap
 * listener. showPhoto stores the photo, starts an asynchronous Picasso load into the `target`
 * field, fills the caption and binds the profile, like and comment subviews. When the bitmap
 * arrives, `target` displays it, hides the spinner and only then wires the overflow menu, handing
 * it the same bitmap that getBitmap returns.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.component.ComponentExpandableTextView;
import com.sydato.android.feed.ui.FeedViewHelper;
import com.sydato.android.rest.model.AlbumPhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class GalleryPhotoView {

    private final Context context;
    private final View loadingView;
    private final LinearLayout textContainer;
    private final RelativeLayout footerContainer;
    private final View topGradient;
    private final View bottomGradient;
    private final ComponentExpandableTextView captionView;
    private final GalleryUserProfileView profileView;
    private final GalleryPhotoLikeView photoLikeView;
    private final GalleryPhotoCommentView photoCommentView;
    private final ImageViewTouch photoView;
    /**
     * Gets its click listener only from onBitmapLoaded and loses it again on a later failed load,
     * so the menu does nothing until a bitmap is showing.
     */
    private ImageView photoOverFlowMenuView;

    /**
     * Null until the first successful load, and null again after a failed load that follows a
     * success; getBitmap and the overflow menu both see this value.
     */
    private Bitmap mBitmap;

    private AlbumPhoto photo;
    private long albumId;

    public GalleryPhotoView(View rootView, long albumId) {

        context = rootView.getContext();
        loadingView = rootView.findViewById(R.id.loadingGalleryPhoto);
        textContainer = (LinearLayout) rootView.findViewById(R.id.textContainer);
        footerContainer = (RelativeLayout) rootView.findViewById(R.id.footerContainer);
        topGradient = rootView.findViewById(R.id.topGradient);
        bottomGradient = rootView.findViewById(R.id.bottomGradient);
        captionView = (ComponentExpandableTextView) rootView.findViewById(R.id.captionTextView);
        profileView = (GalleryUserProfileView) rootView.findViewById(R.id.userProfile);
        photoLikeView = (GalleryPhotoLikeView) rootView.findViewById(R.id.likeContainer);
        photoCommentView = (GalleryPhotoCommentView) rootView.findViewById(R.id.commentContainer);
        photoView = (ImageViewTouch) rootView.findViewById(R.id.photo_view);
        // Field initializers run before the constructor body, so `photoTapListener` already holds
        // its listener object here.
        photoView.setSingleTapListener(photoTapListener);
        photoOverFlowMenuView = (ImageView) rootView.findViewById(R.id.photoOverflowMenuIcon);
        this.albumId = albumId;
    }

    /**
     * A null photo still replaces the stored reference but leaves every view showing its previous
     * content and starts no new load.
     */
    public void showPhoto(final AlbumPhoto photo, boolean fromIntent) {
        this.photo = photo;

        if (photo != null) {

            // Photo
            loadPhoto(photo.getUrl());

            // Caption
            showCaption(photo);

            // Profile, like and comment stats
            profileView.bind(photo);
            photoLikeView.bind(photo);
            photoCommentView.bind(photo);
        }

    }

    private void loadPhoto(String url) {

        if (url != null && context != null) {
            // Picasso keeps only a weak reference to a Target, so the callback object lives in a
            // field to outlive the request; with a null url or context nothing loads and the
            // loading view stays visible.
            Picasso.with(context.getApplicationContext()).load(url).into(target);
        }
    }

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            mBitmap = bitmap;
            photoView.setImageBitmap(bitmap);

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // The popup's x offset is the icon's intrinsic width plus its left padding, for
            // example 48 + 12 = 60 pixels; this assumes the overflow ImageView has a drawable set.
            int menuOffsetX = photoOverFlowMenuView.getDrawable().getIntrinsicWidth();
            menuOffsetX = menuOffsetX + photoOverFlowMenuView.getPaddingLeft();

            // `photo` is read when the bitmap arrives, so the menu acts on whichever photo
            // showPhoto stored last; the y offset comes from a dimension resource.
            photoOverFlowMenuView.setOnClickListener(new OnPhotoOverFlowSelectedListener(context, photo, menuOffsetX, (int) context.getResources().getDimension(R.dimen.photo_post_offset_y), mBitmap, true, true));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A bitmap from an earlier successful load belongs to Picasso, which may hand it out
            // again, so it is not recycled: the views only let go of it.
            if (mBitmap != null) {
                // A failure before any success changes nothing, so the loading view stays visible;
                // after a success, the error drawable replaces the old image and the menu is
                // disconnected.
                photoView.setImageDrawable(errorDrawable);
                photoOverFlowMenuView.setOnClickListener(null);
                mBitmap = null;
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    private ImageViewTouch.OnImageViewTouchSingleTapListener photoTapListener = new ImageViewTouch.OnImageViewTouchSingleTapListener() {
        @Override
        public void onSingleTapConfirmed() {
            // Only VISIBLE counts as shown, so INVISIBLE or GONE both lead to the fade-in branch;
            // one Animation instance is shared so the four views fade in step.
            if (textContainer.getVisibility() == View.VISIBLE) {
                Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                textContainer.setAnimation(fadeOut);
                footerContainer.setAnimation(fadeOut);
                topGradient.setAnimation(fadeOut);
                bottomGradient.setAnimation(fadeOut);
                // INVISIBLE keeps the hidden views' layout space, so showing them again does not
                // move the photo or other views.
                textContainer.setVisibility(View.INVISIBLE);
                footerContainer.setVisibility(View.INVISIBLE);
                topGradient.setVisibility(View.INVISIBLE);
                bottomGradient.setVisibility(View.INVISIBLE);

            } else {
                Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                textContainer.setAnimation(fadeIn);
                footerContainer.setAnimation(fadeIn);
                topGradient.setAnimation(fadeIn);
                bottomGradient.setAnimation(fadeIn);
                textContainer.setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.VISIBLE);
                topGradient.setVisibility(View.VISIBLE);
                bottomGradient.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showCaption(AlbumPhoto photo) {
        // Photo caption and tag list
        if (TextUtils.isEmpty(photo.getCaption())) {
            captionView.setVisibility(View.GONE);
        } else {
            captionView.setVisibility(View.VISIBLE);
            if ((photo.getTags() != null) && (!photo.getTags().isEmpty())) {
                FeedViewHelper.setTextWithClickableTags(context, captionView, photo);
            } else {
                captionView.setText(photo.getCaption());
            }
        }
    }

    /**
     * Returns the bitmap last shown by a successful load, or null as described for `mBitmap`.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
