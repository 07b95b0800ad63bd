/*
 * A WebView for an authorization flow. It watches page loads for the subclass's redirect URL, and
 * when the state query parameter matches getState it stops the load and passes the "code"
 * parameter to the listener. Load errors go to the listener, and the fragment given to
 * setFragment, if any, is removed.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

abstract public class AuthenticationWebView extends BaseAuthenticationWebView {

    private Fragment fragment;

    final protected WebViewClient client = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri uri = Uri.parse(url);

            // getRedirectUrl is matched as a prefix of each page URL that starts loading. A
            // redirect whose state differs from getState yields no verifier.
            if (url.startsWith(getRedirectUrl())) {
                String verifier = uri.getQueryParameter("code");
                String state = uri.getQueryParameter("state");

                // getState() is the receiver of equals, so it has to be non-null; a missing state
                // parameter in the URL simply fails the comparison.
                if (getState().equals(state)) {
                    // Stop loading the redirect page before notifying the listener
                    view.stopLoading();

                    if (listener != null) {
                        listener.onVerifierReceived(verifier);
                    }
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) {
                listener.onError(description);
            }
            finish();
        }
    };
    
    /**
     * The fragment is removed only while it is still attached to an activity, since getActivity
     * returns null otherwise.
     */
    private void finish() {
        if (fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public AuthenticationWebView(Context context) {
        super(context);
    }

    public AuthenticationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthenticationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * BaseAuthenticationWebView.init installs the client returned here, so redirect handling works
     * only after a subclass has called init.
     */
    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    /**
     * Each started page URL is tested against this value as a prefix.
     */
    abstract public String getRedirectUrl();
    abstract protected String getState();
    abstract public void setState(String state);

}
