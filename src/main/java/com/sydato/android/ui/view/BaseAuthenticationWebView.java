/*
 * Base for authorization WebViews. It holds the Listener that receives the verifier or an error
 * message. init installs the subclass's WebViewClient and enables JavaScript. The constructors do
 * not call init, so subclasses must call it themselves or no client is set.
 */
package com.sydato.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

abstract public class BaseAuthenticationWebView extends WebView {

    /**
     * onVerifierReceived receives the authorization code from the redirect, and onError receives
     * the description of a load failure.
     */
    public interface Listener {
        public void onVerifierReceived(String verifier);
        public void onError(String message);
    }

    protected Listener listener;

    public BaseAuthenticationWebView(Context context) {
        super(context);
    }

    public BaseAuthenticationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAuthenticationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A call from a base constructor would invoke getWebViewClient before subclass fields such as
     * AuthenticationWebView.client are assigned, and it would return null.
     */
    protected void init() {
        setWebViewClient(getWebViewClient());
        initSettings(getSettings());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    abstract public WebViewClient getWebViewClient();

}
