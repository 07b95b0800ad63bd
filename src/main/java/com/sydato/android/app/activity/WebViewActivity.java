/*
 * Shows a web page in a WebView, taking the URL and an optional title from intent extras that
 * start fills in. A loading view stays visible until a page finishes, and if no title was passed,
 * the page's own title is shown then. Loads go through WebViewUtil.loadWithJwt, and links that
 * WebViewUtil.shouldIncludeJwt accepts are loaded the same way. A main-frame load error or an
 * empty URL shows an alert whose OK button finishes the activity.
 */
package com.sydato.android.app.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.WebViewUtil;

public class WebViewActivity extends AppCompatActivity {

    View loadingView;
    WebView webview;

    /**
     * Sets only url and title; the "disableHomeButton" extra read in onCreate is left unset here,
     * so activities started this way show the home button.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        loadingView = findViewById(R.id.loadingView);
        // Visible from the start; only onPageFinished hides it.
        loadingView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();

        final String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showErrorAndFinish();
        }

        final String title = intent.getStringExtra("title");
        // Defaults to false, so the home button stays enabled unless the caller sets this extra to
        // true.
        final boolean disableHomeButton = intent.getBooleanExtra("disableHomeButton", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(!disableHomeButton);

        // With no title, the title area is hidden until onPageFinished fills it from the page.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (!disableHomeButton) {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                // Checks the captured title extra, so a title supplied by the caller is never
                // replaced by the page title.
                if (TextUtils.isEmpty(title)) {
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }

            @SuppressWarnings("deprecation") // This method is called and supposed to work in API < 23
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorAndFinish();
            }

            // On API 23+ this overload is called instead; it forwards main-frame errors to the older
            // one so both paths show the same error and finish.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, final WebResourceError error) {
                // Errors for sub-resources are ignored; only a failed main-frame load reaches the
                // older overload and closes the activity.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView this navigation is handled here, since
                // loadWithJwt starts the load itself; returning false lets the WebView load the
                // URL normally.
                if (WebViewUtil.shouldIncludeJwt(url)) {
                    WebViewUtil.loadWithJwt(view, url);
                    return true;
                }
                return false;
            }
        });

        WebViewUtil.loadWithJwt(webview, url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showErrorAndFinish() {
        new AlertDialog.Builder(this)
            .setMessage(getResources().getString(R.string.WEB_VIEW_LOAD_FAILURE))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .show();
    }
}
