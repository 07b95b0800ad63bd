/*
 * Provider entry for the app's own accounts. It fills the provider slots with the key guidebook
 * and leaves the rest empty, because these credentials come from the form.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.ui.view.Provider;

/**
 * The app's own accounts, signed in with email and password. Those come from the form on the
 * screen (CredentialsInteractor.submitCredentials), so there is nothing to ask for here.
 */
public class GuidebookProvider implements Provider {

    @Override
    public String getTitle() {
        // The title is the provider key itself, and the description returns the title, so both
        // read as that key.
        return getProvider();
    }

    @Override
    public String getProvider() {
        return "guidebook";
    }

    @Override
    public int getButtonId() {
        // View.NO_ID, so no button on the screen maps to this provider.
        return View.NO_ID;
    }

    @Override
    public void setIcon(ImageView iconView) {
    }

    @Override
    public void getCredentials(ProviderListener callback) {
    }

    @Override
    public String getDescriptionString(Context context) {
        return getTitle();
    }
}
