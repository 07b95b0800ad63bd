/*
 * Supplies the Google details for the web-view sign-in of WebViewBasedProvider. It builds the
 * OAuth authorization address from the host that Settings gives, and it gives the title, provider
 * key, button id, icon and description that the sign-in screen shows.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;

/**
 * Google sign-in through Google's login page in a web view.
 */
public class GoogleWebProvider extends WebViewBasedProvider {

    public GoogleWebProvider(ActivityWrapper activityWrapper) {
        super(activityWrapper);
    }

    @Override
    protected String getLoginUrl(Context context, String redirectUrl, String state) {
        // Only the redirect is URL-encoded and the state is appended as it is.
        // WebViewBasedProvider passes a UUID string as the state, which holds only hex digits and
        // hyphens. The response_type of code asks the page to redirect back with an authorization
        // code.
        return Settings.getGoogleLoginHost(context) + "/o/oauth2/auth?response_type=code&redirect_uri="
                + Uri.encode(redirectUrl) + "&state=" + state;
    }

    @Override
    public String getTitle() {
        return "Google";
    }

    @Override
    public String getProvider() {
        return "google";
    }

    @Override
    public int getButtonId() {
        return R.id.provider_google;
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_provider_google);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.SIGN_IN_WITH, getTitle());
    }
}
