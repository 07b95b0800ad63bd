/*
 * Intercepts page loads in a web view used for Twitter sign-in. When a URL starts loading whose
 * last path segment equals REDIRECT_URL, it reads the oauth_verifier query parameter, hands it to
 * the inherited listener if one is set, and stops the load. Every other URL goes through the
 * default WebViewClient handling. The client is exposed through the getWebViewClient override.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class TwitterAuthenticationView extends BaseAuthenticationWebView {

    public static final String REDIRECT_URL = "com.sydato.android.twitter.redirect.url";

    public TwitterAuthenticationView(Context context) {
        super(context);
        init();
    }

    public TwitterAuthenticationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterAuthenticationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    protected final WebViewClient client = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();
            // A URL with no path gives "", which never equals REDIRECT_URL, so such pages load
            // normally; the check is on the last segment only, so for example
            // ".../a/com.sydato.android.twitter.redirect.url?oauth_verifier=v" matches.
            String redirectSegment = segments.isEmpty() ? "" : segments.get(segments.size() - 1);

            if (REDIRECT_URL.equals(redirectSegment)) {
                // Null when the parameter is absent; that null is still passed to the listener.
                String verifier = uri.getQueryParameter("oauth_verifier");
                if (listener != null) {
                    listener.onVerifierReceived(verifier);
                }
                // Stopping here keeps the web view from loading the redirect target itself.
                view.stopLoading();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    };
}
