/*
 * Animates the third onboarding page. After inflation the icon is scaled to double size, and the
 * calendar, envelope, pics and map images are transparent while the logo is invisible.
 * animatePageRight fades those images, moves the logo and icon left and scales the icon with the
 * scroll offset; an offset of exactly 1 resets the images, and an offset of exactly 0 plays a 400
 * ms set that slides the four images outward and fades the logo in. normalizeValue maps the offset
 * linearly between two ranges.
 */
package com.sydato.android.app.activity.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydato.android.R;

public class PageThreeView extends RelativeLayout implements OnboardingPage{

    private ImageView imageIconView;

    private ImageView imageCalView;

    private ImageView imageEnvelopeView;

    private ImageView imagePicsView;

    private ImageView imageMapView;

    private ImageView imageLogoView;

    /**
     * Display width in pixels, read once in onFinishInflate and used for the calendar and envelope
     * slide targets.
     */
    private int displayWidth = 0;

    public PageThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        displayWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        imageIconView = (ImageView) findViewById(R.id.imageIcon);
        final ViewTreeObserver viewTreeObserverIcon = imageIconView.getViewTreeObserver();
        // Measured width is known only after layout, so pivot setup waits for the first pre-draw.
        // Pivot X is set to half the width and pivot Y to the view's top value, and the listener
        // removes itself so this runs once; returning true lets the draw go ahead.
        viewTreeObserverIcon.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageIconView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int width = imageIconView.getMeasuredWidth();
                imageIconView.setPivotX(width / 2);
                imageIconView.setPivotY(imageIconView.getTop());
                return true;
            }
        });
        // A zero-duration scale from 1 to 2 on both axes makes the icon start at double size
        // immediately.
        zoomInImageIcon();

        imagePicsView = (ImageView) findViewById(R.id.imagePics);
        imageMapView = (ImageView) findViewById(R.id.imageMap);
        imageCalView = (ImageView) findViewById(R.id.imageCalendar);
        imageLogoView  = (ImageView) findViewById(R.id.imageLogo);
        imageEnvelopeView  = (ImageView) findViewById(R.id.imageEnvelope);

        // This must follow the findViewById calls above, because the reset writes to those fields.
        resetImagesStateView();
    }

    private void zoomInImageIcon() {
        ObjectAnimator animX = ObjectAnimator.ofFloat(imageIconView, "scaleX", 1f, 2f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(imageIconView, "scaleY", 1f, 2f);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setDuration(0);
        scaleDown.playTogether(animX, animY);
        scaleDown.start();
    }

    private void resetImagesStateView() {
        imageCalView.setTranslationX(0);
        imageCalView.setAlpha(0);
        imageEnvelopeView.setTranslationX(0);
        imageEnvelopeView.setAlpha(0);
        imagePicsView.setTranslationX(0);
        imagePicsView.setAlpha(0);
        imageMapView.setTranslationX(0);
        imageMapView.setAlpha(0);
        imageLogoView.setAlpha(0);
        imageLogoView.setVisibility(View.INVISIBLE);
    }

    private void animateImages() {
        // The calendar target is half the display width minus 1.5 times its width: 1080 px wide
        // with a 100 px image gives 540 − 150 = 390. The envelope gets −|540 − 150 + 20| = −410,
        // the map moves right by its own width and the pics move left by theirs.
        final float endCalX = (displayWidth / 2) - (imageCalView.getMeasuredWidth() * 1.5f);
        ObjectAnimator calTrans = createTranslateAnimator(imageCalView, 0, endCalX);
        final float endEnvelopeX = - Math.abs((displayWidth / 2) - (imageEnvelopeView.getMeasuredWidth() * 1.5f) + 20);
        ObjectAnimator envelopeTrans =  createTranslateAnimator(imageEnvelopeView, 0, endEnvelopeX);
        ObjectAnimator mapTrans = createTranslateAnimator(imageMapView, 0, imageMapView.getMeasuredWidth());
        ObjectAnimator picsTrans = createTranslateAnimator(imagePicsView, 0, -imagePicsView.getMeasuredWidth());

        // If the logo is already fully opaque, the fade starts at 1, so it does not flash back to
        // 0.
        ObjectAnimator imageLogoAlpha = ObjectAnimator.ofFloat(imageLogoView, "alpha", (imageLogoView.getAlpha() == 1) ? 1 : 0 , 1);

        final AnimatorSet animatorSet = new AnimatorSet();
        // Makes all images visible and opaque as the set starts, so they stay visible throughout
        // the slide.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                imageCalView.setVisibility(View.VISIBLE);
                imageCalView.setAlpha(1);

                imageEnvelopeView.setVisibility(View.VISIBLE);
                imageEnvelopeView.setAlpha(1);

                imagePicsView.setVisibility(View.VISIBLE);
                imagePicsView.setAlpha(1);

                imageMapView.setVisibility(View.VISIBLE);
                imageMapView.setAlpha(1);

                imageLogoView.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(400);
        animatorSet.playTogether(
                calTrans,
                envelopeTrans,
                mapTrans,
                picsTrans,
                imageLogoAlpha);

        animatorSet.start();
    }

    @Override
    public void animatePageLeft(float positionOffset, int pixelOffset) {

    }

    @Override
    public void animatePageRight(float positionOffset, int pixelOffset) {
        // An offset of exactly 1 returns every image to its hidden, untranslated state before the
        // interpolations below.
        if (positionOffset == 1) {
            resetImagesStateView();
        }

        // normalizeValue computes startTo + (p − startFrom)(endTo − startTo)/(endFrom −
        // startFrom). Here the calendar goes from its current translation at p = 0 to 0 at p = 1;
        // with 390 and p = 0.5 the result is 195.
        float calTranslation = normalizeValue(positionOffset, 0, 1, imageCalView.getTranslationX(), 0);
        imageCalView.setTranslationX(Math.abs(calTranslation));
        // The calendar and envelope fade from 1 at p = 0 to 0 at p = 0.25, so p = 0.1 gives 0.6.
        float calAlpha = normalizeValue(positionOffset, 0, 0.25f, 1f, 0);
        imageCalView.setAlpha(calAlpha);

        float mapTranslation = normalizeValue(positionOffset, 0, 1, -imageMapView.getTranslationX(), imageMapView.getLeft());
        imageMapView.setTranslationX(Math.abs(mapTranslation));
        // The map and pics fade faster, from 1 at p = 0 to 0 at p = 0.05, so p = 0.025 gives 0.5.
        float mapAlpha = normalizeValue(positionOffset, 0, 0.05f, 1f, 0);
        imageMapView.setAlpha(mapAlpha);

        float picsAlpha = normalizeValue(positionOffset, 0, 0.05f, 1f, 0);
        imagePicsView.setAlpha(picsAlpha);

        float envelopeAlpha = normalizeValue(positionOffset, 0, 0.25f, 1f, 0);
        imageEnvelopeView.setAlpha(envelopeAlpha);

        float pageOffset = Math.abs(pixelOffset * positionOffset);
        imageLogoView.setTranslationX(-pageOffset);
        // The logo's alpha changes only once animateImages has made it visible: 1 at p = 0,
        // falling to 0 at p = 0.5.
        if (positionOffset > 0 && imageLogoView.getVisibility() == View.VISIBLE) {
            imageLogoView.setAlpha(normalizeValue(positionOffset, 0, 0.5f, 1f, 0));
        }

        imageIconView.setTranslationX(-pageOffset);
        // 2 − (1 − |p|) equals 1 + |p|, so the icon is at normal size at p = 0 and double size at
        // p = 1.
        imageIconView.setScaleX(2f - (1f - Math.abs(positionOffset)));
        imageIconView.setScaleY(2f - (1f - Math.abs(positionOffset)));

        // An offset of exactly 0 means the page has settled, which plays the slide-out set.
        if (positionOffset == 0) {
            animateImages();
        }
    }

    /**
     * If the view already sits at endValue, the animation starts there, so replaying it does not
     * jump the view back to startValue.
     */
    private ObjectAnimator createTranslateAnimator(ImageView view, float startValue, float endValue) {
        return ObjectAnimator.ofFloat(view, "translationX",
                view.getTranslationX() == endValue ? endValue : startValue,
                endValue);
    }

    private float normalizeValue(float positionOffset, float startFrom, float endFrom, float startTo, float endTo) {
        return ((positionOffset - startFrom) * (endTo - startTo)) / (endFrom - startFrom) + startTo;
    }
}
