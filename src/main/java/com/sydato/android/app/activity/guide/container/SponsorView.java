/*
 * Banner view that shows the sponsor image chosen by the guide's SponsorController and opens the
 * sponsor's URL when tapped. It registers with the controller after inflation and counts as
 * showing only while it is attached, the host activity is resumed and the drawer is open; each
 * change in that combined state calls addShowing or removeShowing once. Images are loaded from the
 * guide bundle through Picasso into a weakly held target that discards results for an image that
 * is no longer current. Its size follows a fixed aspect ratio.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideSponsor;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

public class SponsorView extends CustomImageSwitcher {
    /**
     * Values of the dominant-measurement attribute: which side is measured and which one is
     * derived from it.
     */
    public static final int MEASUREMENT_WIDTH = 0;
    public static final int MEASUREMENT_HEIGHT = 1;

    private static final boolean DEFAULT_ASPECT_RATIO_ENABLED = false;
    private static final float DEFAULT_ASPECT_RATIO = 1.f;
    private static final int DEFAULT_DOMINANT_MEASUREMENT = MEASUREMENT_WIDTH;

    private float aspectRatio;
    private boolean aspectRatioEnabled;
    private int dominantMeasurement;
    /**
     * Current Picasso load target, kept so the next setItem can cancel it.
     */
    private Target target;
    private boolean isAttached = false;
    private boolean isActivityResumed = false;
    private boolean isDrawerOpen = false;
    /**
     * Last state reported to the controller; updateShowing sends only transitions, so the
     * controller's count stays balanced.
     */
    private boolean showing = false;

    private final String productIdentifier;
    private final SponsorController controller;
    private GuideSponsor item;

    /**
     * Observes host pause and resume, so a paused activity stops the rotation timer.
     */
    private final ActivityDelegate activityDelegate = new ActivityDelegate.Observer() {
        @Override
        public void onPause() {
            isActivityResumed = false;
            updateShowing();
        }

        @Override
        public void onResume() {
            isActivityResumed = true;
            updateShowing();
        }
    };


    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap does nothing without a current item and a non-empty URL; the tap is tracked
            // after the launch attempt.
            if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                SponsorView.this.launchUrl(item.getUrl());
                AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                        .setEvent("BannerTapped")
                        .addProperty("sponsor_id", item.getId())
                        .addProperty("guide_id", Long.valueOf(guideId))
                        .build(), GlobalsUtil.GUIDE_OWNER_ID);
            }
        }
    };

    private final long guideId;

    @SuppressWarnings("unused")
    public SponsorView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public SponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ContainerActivity activity = (ContainerActivity) context;
        this.guideId = activity.guideId;
        this.productIdentifier = activity.productIdentifier;
        // Layouts without a drawer treat it as always open; with a drawer, the view does not count
        // as showing until setDrawerOpen(true).
        this.isDrawerOpen = !context.getResources().getBoolean(R.bool.has_drawer);
        this.controller = SponsorController.get(this.guideId);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView);
        // Attributes are read by index 0 to 2 of AspectRatioView; the ratio and enablement are
        // then overridden below, so only the dominant measurement from XML stays in effect.
        aspectRatio = typedArray.getFloat(0, DEFAULT_ASPECT_RATIO);
        aspectRatioEnabled = typedArray.getBoolean(1, DEFAULT_ASPECT_RATIO_ENABLED);
        dominantMeasurement = typedArray.getInt(2, DEFAULT_DOMINANT_MEASUREMENT);
        typedArray.recycle();

        setAspectRatioEnabled(true);
        // With width dominant, height equals width × 0.18333334; for example, a 1080 px wide
        // banner measures 198 px tall.
        setAspectRatio(0.18333334f);

        setOnClickListener(clickListener);

    }

    public void setDrawerOpen(boolean isDrawerOpen) {
        this.isDrawerOpen = isDrawerOpen;
        updateShowing();
    }

    /**
     * Hides the view for null. Otherwise it resolves the image file from the guide bundle and
     * starts a Picasso load, cancelling the previous target first; if the file is null, the image
     * already shown stays.
     */
    public void setItem(final GuideSponsor item) {
        this.item = item;

        this.setVisibility(item == null ? View.GONE : View.VISIBLE);

        if (item == null) {
            return;
        }

        final String image = item.getImage();
        final File file = Persistence.BUNDLE_PERSISTENCE.get(Long.valueOf(guideId))
                .getImageAsFile(productIdentifier, image);

        if (file != null) {
            if (target != null) {
                Picasso.with(getContext()).cancelRequest(target);
            }

            target = new Target(this, image);
            Picasso.with(getContext()).load(file).into(target);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registers once, after inflation, and the controller immediately pushes its current item.
        controller.addView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            ((ContainerActivity)this.getContext()).activityObservable.register(activityDelegate);
            // An attach assumes the activity is resumed; later pauses and resumes arrive through
            // activityDelegate.
            isActivityResumed = true;
            isAttached = true;
            updateShowing();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ((ContainerActivity)this.getContext()).activityObservable.unregister(activityDelegate);
        super.onDetachedFromWindow();
        isAttached = false;
        updateShowing();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Measures normally, then derives one side from the other; an unknown dominant measurement
        // collapses the view to 0×0.
        if (this.aspectRatioEnabled) {
            int measuredWidth;
            int measuredHeight;
            switch (dominantMeasurement) {
                case MEASUREMENT_WIDTH:
                    measuredWidth = getMeasuredWidth();
                    measuredHeight = (int) (measuredWidth * aspectRatio);
                    break;
                case MEASUREMENT_HEIGHT:
                    measuredHeight = getMeasuredHeight();
                    measuredWidth = (int) (measuredHeight * aspectRatio);
                    break;
                default:
                    measuredWidth = measuredHeight = 0;
                    break;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Holds the view through a weak reference, so a pending load does not keep the view reachable.
     */
    private static class Target implements com.squareup.picasso.Target {
        private final WeakReference<SponsorView> viewRef;
        private final String image;
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            final SponsorView view = viewRef.get();
            if (view != null) {
                // Ignore results for an image that is no longer the current sponsor's
                if (view.item != null) {
                    final String image = view.item.getImage();
                    if (image == null || ! image.equals(this.image)) {
                        return;
                    }
                }
                // The image is set only when the switcher has a next child to show it in.
                if (view.getNextView() != null) {
                    view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        public Target(SponsorView view, String image) {
            this.viewRef = new WeakReference<>(view);
            this.image = image;
        }
    }

    private void launchUrl(String url) {
        try {
            UriLauncher.launch(url, getContext());
        } catch (Exception e) {
            // Any launch failure shows the build's not-supported message instead of propagating.
            Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    private void updateShowing() {
        // All three conditions must hold: for example, attached and resumed but with the drawer
        // closed counts as not showing.
        final boolean shouldShow = isAttached && isActivityResumed && isDrawerOpen;
        if (shouldShow != showing) {
            showing = shouldShow;
            if (showing) {
                controller.addShowing();
            } else {
                controller.removeShowing();
            }
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (this.aspectRatioEnabled) {
            requestLayout();
        }
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        // Always requests a layout, since turning the ratio on or off changes how onMeasure sizes
        // the view.
        requestLayout();
    }
}
