/*
 * AuthenticationWebView variant that stores a state string set by the caller and reports a fixed
 * local redirect URL. Each of its constructors runs the base class init after the super call.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class GoogleAuthenticationView extends AuthenticationWebView {

    @Override
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getRedirectUrl() {
        // Every instance returns the same fixed local address.
        return "http://localhost";
    }

    @Override
    protected String getState() {
        return this.state;
    }

    /**
     * Written by setState and read back by getState, and null until it is set.
     */
    private String state;

    public GoogleAuthenticationView(Context context) {
        super(context);
        this.init();
    }

    public GoogleAuthenticationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public GoogleAuthenticationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

}
