/*
 * Decides whether a page is served by the app's API host and, if so, loads it with the session
 * data as its Authorization header; every other page loads without that header.
 */
package com.sydato.android.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.persistence.SessionState;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads pages of the app's own API host with the signed-in user's token, so they can show the
 * user's own content.
 */
public class WebViewUtil {

    public static boolean shouldIncludeJwt(String url) {
        Context context = GuidebookApplication.INSTANCE;
        if (TextUtils.isEmpty(url) || !SessionState.getInstance(context).isUserLoggedIn()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Only the hosts are compared, ignoring case, so any scheme, port or path on the API host
        // qualifies, while a subdomain of it does not.
        return host != null && host.equalsIgnoreCase(Uri.parse(Settings.getAPIHost(context)).getHost());
    }

    public static void loadWithJwt(WebView webView, String url) {
        if (shouldIncludeJwt(url)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", SessionState.getInstance(webView.getContext()).getData());
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }
}
