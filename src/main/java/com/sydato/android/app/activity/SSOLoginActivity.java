/*
 * Signs the user in through a web login page. The page loads in a web view with JavaScript on, and
 * each page start is checked for a non-empty "jwt" query parameter. When one appears, loading
 * stops, AppStateUtil signs the user in with that token, the result is set to OK and the screen
 * closes. Callers that need the outcome use a startForResult variant; start is for a context that
 * is not an activity.
 */
package com.sydato.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.util.AppStateUtil;

/**
 * Single sign-on for SSO client apps: the login page (gb_sso_login_url; a %1$s in it is the app's
 * API host) runs in a web view, and the session token it hands back in a "jwt" link parameter signs
 * the user in.
 */
public class SSOLoginActivity extends ObservableActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SSOLoginActivity.class);
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SSOLoginActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // Starting through the activity on the fragment's behalf sends the result to the
            // fragment's onActivityResult; a detached fragment starts nothing.
            activity.startActivityFromFragment(fragment, new Intent(activity, SSOLoginActivity.class), requestCode);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String jwt = Uri.parse(url).getQueryParameter("jwt");
                if (!TextUtils.isEmpty(jwt)) {
                    view.stopLoading();
                    AppStateUtil.onUserSignedIn(jwt, null, getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Every other page, including one with an empty jwt, loads as usual.
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getString(R.string.gb_sso_login_url, Settings.getAPIHost(this)));
    }
}
