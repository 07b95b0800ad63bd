/*
 * Callback for a tap on a sign-in provider's button; it receives that provider.
 */
package com.sydato.android.app.activity.registration;

import com.sydato.android.ui.view.Provider;

public interface LoginProviderViewListener {
    void onClick(Provider provider);
}
