/*
 * Sign-in prompt in the guide container, visible only while login is enabled and no user is signed
 * in. Its context must be a SignInProvider, which supplies the sub-header text. Tapping the view
 * queues a sign-up tracking event and opens the sign-up fork screen. While attached, it listens on
 * the default EventBus for current-user changes and re-evaluates its visibility.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

public class SignInView extends RelativeLayout implements View.OnClickListener {

    /**
     * Null only in the layout editor; otherwise it is the host context cast to SignInProvider.
     */
    private final SignInProvider signInProvider;


    public SignInView(Context context) {
        super(context);
        if (isInEditMode()) {
            signInProvider = null;
        } else {
            signInProvider = (SignInProvider) context;
        }
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            signInProvider = null;
        } else {
            signInProvider = (SignInProvider) context;
        }
    }
    
    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            signInProvider = null;
        } else {
            signInProvider = (SignInProvider) context;
        }
    }

    /**
     * EventBus calls this on the main thread when the current user changes, so the prompt hides
     * after sign-in and returns after sign-out.
     */
    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        refresh();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on every attach, the editor included, and is undone in
        // onDetachedFromWindow, keeping the pair balanced.
        EventBus.getDefault().register(this);
        if (! isInEditMode()) {
            // The provider text and the click listener are set only when login is enabled; refresh
            // then decides visibility from the sign-in state.
            if (!Build.isLoginEnabled(getContext())) {
                setVisibility(GONE);
            } else {
                final String signInText = signInProvider.getSignInText();
                final TextView subHeader = (TextView) findViewById(R.id.subHeader);
                subHeader.setText(signInText);
                setOnClickListener(this);
            }
            refresh();
        }
        
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        enqueueTrackingSignUp();
        SignUpForkActivity.start(getContext());
    }

    /**
     * Visible only when login is enabled and GlobalsUtil.CURRENT_USER is null.
     */
    private void refresh() {
        if (Build.isLoginEnabled(getContext())) {
            final boolean isUserAuthenticated = GlobalsUtil.CURRENT_USER != null;
            setVisibility(isUserAuthenticated ? GONE : VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * The event is queued rather than sent at once, and tagged with the guide_drawer context.
     */
    private void enqueueTrackingSignUp() {
        AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                .setEvent("GuideUserSignup")
                .addProperty("context", "guide_drawer")
                .build());
    }
}
