/*
 * Once inflated, adds one button per sign-in provider (here, Google) from the view_provider_button
 * layout. Each button shows the provider's icon and description and forwards a tap to the listener
 * set through setListener.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.GoogleProviderWrapper;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.ui.view.Provider;

/**
 * The buttons of the third-party sign-in providers; a tap is passed to the listener.
 */
public class ProviderContainerView extends LinearLayout {

    /**
     * Null until setListener is called; taps before then are ignored.
     */
    private LoginProviderViewListener listener;

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(LoginProviderViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, whose context is not the Activity that the cast
        // below needs.
        if (!isInEditMode()) {
            Activity activity = (Activity) getContext();
            // Build.isNativeGooglePlusLogin decides between native Google sign-in and the web-view
            // based flow.
            addProviderButton(new GoogleProviderWrapper(Build.isNativeGooglePlusLogin(activity), activity,
                    new WebViewBasedProvider.ActivityWrapper(activity)));
        }
    }

    private void addProviderButton(final Provider provider) {
        // attachToRoot is false so that addView below attaches the button exactly once.
        View button = LayoutInflater.from(getContext()).inflate(R.layout.view_provider_button, this, false);
        button.setId(provider.getButtonId());
        provider.setIcon((ImageView) button.findViewById(R.id.providerIcon));
        ((TextView) button.findViewById(R.id.providerName)).setText(provider.getDescriptionString(getContext()));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after inflation still gets
                // taps.
                if (listener != null) {
                    listener.onClick(provider);
                }
            }
        });
        addView(button);
    }
}
