/*
 * Each sign-in option supplies its display parts (title, icon, button id, description) and runs
 * its own credential flow, with results returned through the callback.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.controller.ProviderListener;

/**
 * A way to sign in: the app's own accounts or a third-party service.
 */
public interface Provider {

    String getTitle();

    /** The provider's key, e.g. "guidebook", "google", "facebook", "twitter", "linkedin". */
    String getProvider();

    int getButtonId();

    void setIcon(ImageView iconView);

    /** Asks the user to sign in; the callback gets the credentials or the failure. */
    void getCredentials(ProviderListener callback);

    String getDescriptionString(Context context);
}
