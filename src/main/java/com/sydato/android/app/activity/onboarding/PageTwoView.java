/*
 * Animates the second onboarding page. After inflation the icon is doubled in size around a pivot
 * set before the first draw and hidden as that zero-duration zoom starts. animatePageLeft shows
 * the icon and moves it and the card by |pixelOffset × positionOffset|, shrinking the icon from 2
 * toward 1. animatePageRight resets the page at offset 1, moves the icon mostly downward, and
 * scales and fades the card through normalizeValue.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydato.android.R;

public class PageTwoView extends RelativeLayout implements OnboardingPage {

    private ImageView imageIconView;

    private ImageView imageCardView;


    public PageTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageCardView = (ImageView) findViewById(R.id.imageCard);
        imageIconView = (ImageView) findViewById(R.id.imageIcon);
        final ViewTreeObserver viewTreeObserver = imageIconView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageIconView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int width = imageIconView.getMeasuredWidth();
                imageIconView.setPivotX(width / 2);
                imageIconView.setPivotY(imageIconView.getTop());
                return true;
            }
        });

        // Hides the icon as the instant zoom begins; both page-animation methods set it visible
        // again.
        zoomInImageIcon(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                imageIconView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void zoomInImageIcon(AnimatorListenerAdapter listenerAdapter) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(imageIconView, "scaleX", 1f, 2f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(imageIconView, "scaleY", 1f, 2f);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setDuration(0);
        scaleDown.playTogether(animX, animY);
        if (listenerAdapter != null) {
            scaleDown.addListener(listenerAdapter);
        }
        scaleDown.start();
    }

    @Override
    public void animatePageLeft(float positionOffset, int pixelOffset) {
        float transX = Math.abs(pixelOffset * positionOffset);

        imageIconView.setVisibility(View.VISIBLE);
        imageIconView.setTranslationX(transX);
        imageIconView.setTranslationY(0);
        // The scale is 2 − |p|: 2 at p = 0 and 1 at p = 1.
        imageIconView.setScaleX(2f - (Math.abs(positionOffset)));
        imageIconView.setScaleY(2f - (Math.abs(positionOffset)));

        imageCardView.setTranslationX(transX);
        // The card moves right and up by the same distance, which gives a diagonal slide.
        imageCardView.setTranslationY(-transX);
    }

    @Override
    public void animatePageRight(float positionOffset, int pixelOffset) {
        if (positionOffset == 1) {
            resetState();
        }
        float transX = Math.abs(pixelOffset * positionOffset);

        imageIconView.setVisibility(View.VISIBLE);
        imageIconView.setTranslationX(transX * 0.16f);
        // The icon's vertical shift is ten times the scroll distance, while its horizontal shift
        // is only 0.16 of it.
        imageIconView.setTranslationY(transX * 10);

        // Maps p from 0.1 down to 0 onto scale 1 up to 3, which is 1 − 20(p − 0.1): p = 0.05 gives
        // 2. The alpha goes from 0 to 1 over the same range as 1 − 10p, so p = 0.05 gives 0.5.
        imageCardView.setScaleX(normalizeValue(positionOffset, 0.1f, 0f, 1f, 3f));
        imageCardView.setScaleY(normalizeValue(positionOffset, 0.1f, 0f, 1f, 3f));
        imageCardView.setAlpha(normalizeValue(positionOffset, 0.1f, 0f, 0f, 1f));
    }

    private void resetState() {
        imageCardView.setScaleX(1);
        imageCardView.setScaleY(1);
        imageCardView.setTranslationX(0);
        imageCardView.setTranslationY(0);
        // The zoom is re-run without a listener, so the icon returns to double size without being
        // hidden.
        zoomInImageIcon(null);
        imageCardView.setAlpha(0f);
    }

    private float normalizeValue(float positionOffset, float startFrom, float endFrom, float startTo, float endTo) {
        float result = ((positionOffset - startFrom) * (endTo - startTo)) / (endFrom - startFrom) + startTo;
        return result;
    }
}
