/*
 * Opens a URL in the base web-view screen. start() packs the URL into the intent, and onCreate
 * maps it to the "url" extra and applies optional zoom. Back can optionally walk the page history
 * before closing.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * In-app browser for links and web modules. The page comes in the "dataSource" extra; "allowZoom"
 * set to "true" turns on pinch zoom, and "navigationBar" set to "true" makes Back step back through
 * the pages opened in it first.
 */
public class WebActivity extends WebViewActivity {

    /**
     * Only dataSource is set here, so pages opened this way get neither zoom nor in-page Back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("dataSource", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An explicit "url" extra wins; otherwise dataSource is copied into it. This runs before
        // super.onCreate so the intent already holds "url" while the base class sets up.
        Intent intent = getIntent();
        if (!intent.hasExtra("url")) {
            intent.putExtra("url", intent.getStringExtra("dataSource"));
        }

        super.onCreate(savedInstanceState);

        // A missing extra, or any value other than the exact string "true", leaves zoom off.
        // setDisplayZoomControls(false) keeps pinch zoom without the on-screen zoom buttons.
        if ("true".equals(intent.getStringExtra("allowZoom"))) {
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setDisplayZoomControls(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one page only while history exists; at the first page Back closes the screen
        // as usual.
        if ("true".equals(getIntent().getStringExtra("navigationBar")) && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
