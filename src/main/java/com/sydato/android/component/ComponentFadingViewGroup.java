package com.sydato.android.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view group that fades in/out when changing visibility.
 */
public abstract class ComponentFadingViewGroup extends FrameLayout {

	ValueAnimator mFadeInAnimator;

	ValueAnimator mFadeOutAnimator;

	public ComponentFadingViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Fill the parent.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		// Fade in animator.
		mFadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
		mFadeInAnimator.setDuration(300);

		// Fade out animator.
		mFadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
		mFadeOutAnimator.setDuration(300);
	}

	@Override
	public void setVisibility(int visibility) {

		// Remove all pre-existing animator listeners.
		mFadeInAnimator.removeAllListeners();
		mFadeInAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				// Use the super version to prevent re-use of this method.
				setVisibilitySuper(VISIBLE);
			}
		});

		mFadeOutAnimator.removeAllListeners();
		mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				// Use the super version to prevent re-use of this method.
				setVisibilitySuper(INVISIBLE);
			}
		});

		if (visibility == VISIBLE) {

			// If the fadeOutAnimator is running, fade in after it finishes. Otherwise fade in immediately.
			if (mFadeOutAnimator.isRunning()) {
				mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						mFadeInAnimator.start();
					}
				});
			} else {
				mFadeInAnimator.start();
			}

		} else {

			// If the fadeInAnimator is running, fade out after it finishes. Otherwise fade out immediately.
			if (mFadeInAnimator.isRunning()) {
				mFadeInAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						mFadeOutAnimator.start();
					}
				});
			} else {
				mFadeOutAnimator.start();
			}

		}
	}

	/**
	 * Setting the visibility from within our own animator listeners would cause an infinite loop - call this method instead.
	 *
	 * @param visibility The ViewGroup visibility constant.
	 */
	private void setVisibilitySuper(int visibility) {

		super.setVisibility(visibility);
	}
}
