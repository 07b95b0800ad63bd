// Stands in for Google sign-in through Google Play services (Play services' sign-in can't be had
// here): it asks Play services for nothing and answers every request for credentials that the
// sign-in service is out of reach. GoogleProviderWrapper picks it only where Play services are
// available, never under Robolectric, where the web provider runs.
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

/**
 * Google sign-in through Google Play services on the device.
 */
public class GoogleNativeProvider implements Provider {

    /**
     * Used only to look up the error message in getCredentials.
     */
    private final Context context;

    public GoogleNativeProvider(Activity activity) {
        this.context = activity;
    }

    /**
     * Takes the fragment's activity at construction time, which is null if the fragment is not
     * attached then.
     */
    public GoogleNativeProvider(Fragment fragment) {
        this.context = fragment.getActivity();
    }

    @Override
    public String getTitle() {
        // The display name, which getDescriptionString also fills into the SIGN_IN_WITH string.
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
    public void getCredentials(ProviderListener callback) {
        // Always reports a network error with the check-connection message, synchronously and
        // without contacting any service. The callback therefore runs before this method returns.
        callback.onError(ErrorResponse.TYPE.NETWORK_ERROR, context.getString(R.string.ERROR_CHECK_CONNECTION));
    }

    @Override
    public String getDescriptionString(Context context) {
        // Uses the context passed in, not the stored one.
        return context.getString(R.string.SIGN_IN_WITH, getTitle());
    }

    /**
     * No sign-in is ever started, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
