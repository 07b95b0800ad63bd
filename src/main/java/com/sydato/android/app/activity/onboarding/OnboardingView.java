/*
 * Runs the onboarding screen: an image pager and a text pager, each with three pages, are kept in
 * step by forwarding each pager's touch events to the other, while a handler advances them every 3
 * seconds until the user touches the image pager or the last page is reached. Sign-up, login and
 * social-provider buttons start activities for a result under one request code, and a successful
 * result finishes the host activity. The view hooks into the host activity's lifecycle through an
 * observer registered in the constructor and removed on detach. onFinishInflate must bind the
 * pagers before onAttachedToWindow or onResume call setNextPage, which reads the image pager's
 * adapter.
 */
package com.sydato.android.app.activity.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.CompleteCreateUserActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.app.activity.registration.LoginProviderViewListener;
import com.sydato.android.app.activity.registration.ProviderContainerView;
import com.sydato.android.app.activity.registration.SignUpActivity;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.ProgressDotsView;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.ui.view.SimpleViewPagerAdapter;
import com.sydato.android.util.ColorUtil;

public class OnboardingView extends RelativeLayout implements OnboardingViewState {
    /**
     * Milliseconds between automatic page advances.
     */
    private static final long AUTO_NEXT_DELAY = 3000l;

    /**
     * The sign-up, login and create-user activities all start under this code, and handleResult
     * reacts only to this code.
     */
    private static final int REQUEST_CODE = 10;

    private ObservableActivity activity;

    private ViewPager viewPager;

    private ViewPager viewPagerText;

    private ViewGroup indicator;

    private View progressLoading;

    private ProviderContainerView providerContainer;

    private View bottomText;

    private OnboardingPageController pageController;

    private Handler handler;

    private NextPageRunnable nextPageRunnable;

    private ProviderAuthenticator providerAuthenticator;

    private OnboardingMetricsProcessor metricsProcessor;

    /**
     * Set on the first ACTION_DOWN on the image pager or when setNextPage finds no page after the
     * current one; only onPageSelected checks it before scheduling another advance.
     */
    private boolean autoScrollFinished = false;

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At runtime the context must be an ObservableActivity, or this cast throws
        // ClassCastException; in the layout editor all of this setup is skipped.
        if (!isInEditMode()) {
            activity = (ObservableActivity) context;
            activity.activityObservable.register(activityObserver);
            metricsProcessor = new OnboardingMetricsProcessor(this, activity);
            metricsProcessor.registerListeners();
            // The no-argument Handler binds to the constructing thread's Looper, so posted page
            // advances run on that thread.
            handler = new Handler();
        }
    }

    @Override
    public int getCurrentScreenIndex() {
        // Returns 0 until bindView has assigned the pager.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!isInEditMode()) {
            // Starts the countdown from the current page; viewPager is already bound because
            // onFinishInflate runs before attachment.
            setNextPage(getCurrentScreenIndex());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        metricsProcessor.unregisterListeners();
        // Drops any pending advance so it cannot fire after the view leaves the window.
        handler.removeCallbacks(nextPageRunnable);
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(!isInEditMode()) {
            bindView();
        }
    }

    /**
     * Forwards activity callbacks into this view: results go to handleResult, pause cancels the
     * pending advance and resume restarts the countdown.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            handleResult(requestCode, resultCode, data);
            // The observer's return value comes from the superclass, so handling the result here
            // does not change what is reported back.
            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onPause() {
            handler.removeCallbacks(nextPageRunnable);
            super.onPause();
        }
        @Override
        public void onResume() {
            setNextPage(getCurrentScreenIndex());
            super.onResume();
        }
    };

    /**
     * On RESULT_OK the returned data is handed to the metrics processor and the host activity
     * finishes; on RESULT_CANCELED only the loading spinner is hidden. Other request codes and
     * result codes are ignored.
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            metricsProcessor.processActivityResult(data);
            activity.finish();
        } else if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            toggleLoading(false);
        }
    }

    private void bindView() {
        findViewById(R.id.intro_sign_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpActivity.startForResult(activity, REQUEST_CODE);
            }
        });
        findViewById(R.id.skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping records an exit tagged "explore" and finishes the activity without
                // starting any other screen.
                metricsProcessor.trackOnboardFlowExit("explore");
                activity.finish();
            }
        });
        bottomText = findViewById(R.id.bottom_text);
        bottomText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.startForResult(activity, REQUEST_CODE);
            }
        });
        indicator = (ViewGroup) findViewById(R.id.indicator);
        // Unselected dots use the primary navbar color with 0.35f passed as the alpha factor. Each
        // of the three indicator views highlights its own dot in the full color.
        int notSelectedColor = ColorUtil.adjustAlpha(getResources().getColor(R.color.navbar_icon_primary), 0.35f);
        int selectedColor = getResources().getColor(R.color.navbar_icon_primary);
        ((ProgressDotsView) indicator.findViewById(R.id.page1selected)).setDotColor(R.id.dot1, selectedColor, notSelectedColor);
        ((ProgressDotsView) indicator.findViewById(R.id.page2selected)).setDotColor(R.id.dot2, selectedColor, notSelectedColor);
        ((ProgressDotsView) indicator.findViewById(R.id.page3selected)).setDotColor(R.id.dot3, selectedColor, notSelectedColor);
        providerContainer = (ProviderContainerView) findViewById(R.id.provider_container);
        providerContainer.setListener(loginProviderViewListener);
        progressLoading = findViewById(R.id.loadingOnboarding);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagerText = (ViewPager) findViewById(R.id.view_pager_text);
        // Both adapters hold three layouts, so page indexes in the two pagers line up; this
        // adapter's count also bounds the auto-advance in setNextPage.
        OnboardingAdapter adapter = new OnboardingAdapter(activity);
        adapter.addLayouts(R.layout.view_onboarding_1, R.layout.view_onboarding_2, R.layout.view_onboarding_3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        pageController = new OnboardingPageController(indicator);
        // One pageController builds both transformers, and the page-change listener updates its
        // indicator.
        viewPager.setPageTransformer(false,  pageController.new OnboardingPageTransformer());
        // Each pager's touch listener forwards events to the other pager, so a drag on either one
        // moves both.
        viewPager.setOnTouchListener(viewPagerTouchListeneer);

        SimpleViewPagerAdapter adapterText = new SimpleViewPagerAdapter(getContext());
        adapterText.add(R.layout.view_onboarding_page_text_1);
        adapterText.add(R.layout.view_onboarding_page_text_2);
        adapterText.add(R.layout.view_onboarding_page_text_3);
        viewPagerText.setAdapter(adapterText);
        viewPagerText.setPageTransformer(false, pageController.new PageTextTransformer());
        viewPagerText.setOnTouchListener(viewPagerTextTouchListeneer);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Fires for both swipes and automatic advances: it records the view, updates the dots
            // and, while auto-scroll is not finished, schedules the next advance.
            metricsProcessor.trackScreenViewed();
            pageController.setViewPagerIndicator(position);
            if (!autoScrollFinished) {
                setNextPage(position);
            }
        }
    };

    private View.OnTouchListener viewPagerTouchListeneer = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Only touches on the image pager stop auto-advance. Events forwarded from the
                // text pager call onTouchEvent directly, and onTouchEvent does not invoke this
                // OnTouchListener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    autoScrollFinished = true;
                    handler.removeCallbacks(nextPageRunnable);
                }
                // Any IllegalArgumentException from the forwarded call is printed and swallowed,
                // so the touch still reaches this pager.
                viewPagerText.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            // Returning false leaves the pager's own touch handling in place.
            return false;
        }
    };

    private View.OnTouchListener viewPagerTextTouchListeneer = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                viewPager.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * A single instance is reused so that handler.removeCallbacks can cancel it. position holds
     * the target page and is set before each post.
     */
    private class NextPageRunnable implements Runnable {
        private int position = 0;

        private NextPageRunnable() {}
        private void setPosition(int position) {
            this.position = position;
        }
        @Override
        public void run() {
            if (position == 0) {
                viewPager.setCurrentItem(0, true);
                viewPagerText.setCurrentItem(0, true);
            } else {
                // When the target is page 2, the last page, the image pager uses an
                // accelerate-decelerate curve with a 1.5 duration factor; otherwise it uses a
                // decelerate curve with 1. The text pager always uses a decelerate curve with 1.
                BaseInterpolator interpolator = (position == 2)
                        ? new AccelerateDecelerateInterpolator()
                        : new DecelerateInterpolator();
                final float duration = (position == 2) ? 1.5f : 1f;
                pageController.animatePagerTransition(viewPager, true, interpolator, duration);
                pageController.animatePagerTransition(viewPagerText, true, new DecelerateInterpolator(), 1f);
            }
        }
    }

    private LoginProviderViewListener loginProviderViewListener = new LoginProviderViewListener() {
        @Override
        public void onClick(Provider provider) {
            // Each click builds a new authenticator, which replaces the one held in the field.
            providerAuthenticator = new ProviderAuthenticator(getContext(), provider);
            providerAuthenticator.setAuthListener(providerAuthListener);
            providerAuthenticator.startAuthentication();
        }
    };

    private ProviderAuthenticator.Listener providerAuthListener = new ProviderAuthenticator.Listener() {
        @Override
        public void onError(ErrorResponse result) {
        }
        @Override
        public void onSuccess(Provider provider) {
            toggleLoading(false);
            // The Facebook registration metric is recorded only when the provider name is exactly
            // "facebook".
            if (provider != null && "facebook".equals(provider.getProvider())) {
                metricsProcessor.trackDirectFacebookRegistration();
            }
            activity.finish();
        }
        @Override
        public void onFailure() {
            toggleLoading(false);
            metricsProcessor.clear();
        }
        @Override
        public void onLoading(boolean loading) {
            toggleLoading(loading);
        }
        @Override
        public void onNeedCreateUser(CreateUserData result) {
            Provider provider = result.getProvider();
            // Acts only for Facebook. The spinner stays visible until CompleteCreateUserActivity
            // returns: handleResult then finishes the activity on OK or hides the spinner on
            // cancel.
            if (provider != null && "facebook".equals(provider.getProvider())) {
                toggleLoading(true);
                metricsProcessor.enqueueTrackDirectFacebookSignUp();
                CompleteCreateUserActivity.startForResult(activity, REQUEST_CODE, result);
            }
        }
    };

    private void toggleLoading(boolean loading) {
        progressLoading.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Cancels any pending advance, then schedules currentPosition + 1 after AUTO_NEXT_DELAY if
     * that page exists. With three pages, current 1 schedules page 2; current 2 gives 3, which is
     * not below 3, so autoScrollFinished is set instead.
     */
    private void setNextPage(int currentPosition) {
        if (nextPageRunnable == null) {
            nextPageRunnable = new NextPageRunnable();
        }
        // Removing the runnable first keeps at most one advance pending.
        handler.removeCallbacks(nextPageRunnable);
        final int nextPosition = currentPosition + 1;
        if (nextPosition < viewPager.getAdapter().getCount()) {
            nextPageRunnable.setPosition(nextPosition);
            handler.postDelayed(nextPageRunnable, AUTO_NEXT_DELAY);
        } else {
            autoScrollFinished = true;
        }
    }
}
