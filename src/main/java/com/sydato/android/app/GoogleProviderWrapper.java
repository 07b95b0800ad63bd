/*
 * Presents a single Google sign-in Provider that delegates to either a native or a web-based
 * implementation, chosen once at construction. The native path is used only when the caller asks
 * for it and Google Play Services is available; otherwise the web provider is built from the
 * activity wrapper. Every Provider method forwards to whichever delegate was created, and the
 * other delegate field stays null.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sydato.android.controller.GoogleNativeProvider;
import com.sydato.android.controller.GoogleWebProvider;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.Util1;

public class GoogleProviderWrapper implements Provider{
    GoogleWebProvider webProvider;
    GoogleNativeProvider nativeProvider;
    /**
     * Fixed at construction and decides which delegate field is non-null, so every method branches
     * on this flag rather than testing the fields.
     */
    private final boolean useNative;

    public GoogleProviderWrapper(boolean useNativeNotUpdated, Fragment fragment, WebViewBasedProvider.ActivityWrapper activityWrapper){
        // Play Services availability is checked against the fragment's activity, so the fragment
        // must be attached when this constructor runs.
        useNative = useNativeNotUpdated && Util1.isGooglePlayServicesAvailable(fragment.getActivity());
        if(useNative){
            nativeProvider = new GoogleNativeProvider(fragment);
        }else {
            webProvider = new GoogleWebProvider(activityWrapper);
        }

    }

    public GoogleProviderWrapper(boolean useNativeNotUpdated, Activity activity, WebViewBasedProvider.ActivityWrapper activityWrapper){
        // Same selection as the fragment constructor, but the availability check and the native
        // provider both use the activity directly.
        useNative = useNativeNotUpdated && Util1.isGooglePlayServicesAvailable(activity);
        if(useNative){
            nativeProvider = new GoogleNativeProvider(activity);
        }else {
            webProvider = new GoogleWebProvider(activityWrapper);
        }
    }

    @Override
    public String getTitle() {
        return useNative ? nativeProvider.getTitle() : webProvider.getTitle();
    }

    @Override
    public String getProvider() {
        return useNative ? nativeProvider.getProvider() : webProvider.getProvider();
    }

    @Override
    public int getButtonId() {
        return useNative ? nativeProvider.getButtonId() : webProvider.getButtonId();
    }

    @Override
    public void setIcon(ImageView iconView) {
        if(useNative) {
            nativeProvider.setIcon(iconView);
        }else{
            webProvider.setIcon(iconView);
        }
    }

    @Override
    public void getCredentials(ProviderListener callback) {
        if(useNative) {
            nativeProvider.getCredentials(callback);
        }else{
            webProvider.getCredentials(callback);
        }
    }

    @Override
    public String getDescriptionString(Context context) {
        return useNative ? nativeProvider.getDescriptionString(context) : webProvider.getDescriptionString(context);
    }

    /**
     * Only the native provider receives activity results, and in web mode they are ignored. The
     * hosting screen must forward its onActivityResult here for the native provider to see them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(useNative) {
            nativeProvider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
