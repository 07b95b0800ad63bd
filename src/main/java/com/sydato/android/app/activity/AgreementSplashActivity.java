/*
 * Keeps the user on an agreement page until they agree. shouldShowAgreementSplash is true only
 * while the build has such a page and the AGREED flag in the SPLASH_PREF preferences is still
 * false. Tapping agree sets that flag, starts the main screen and closes this one, after which the
 * check returns false. Leaving with back sets nothing, so the check stays true.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.EnterpriseBuild;
import com.sydato.android.util.Constants;

/**
 * Shows the agreement page of builds that have one (agreement_url; a %1$s in it is the app's static
 * host); the main screen opens once the user agrees, and the agreement is not asked for again.
 */
public class AgreementSplashActivity extends ObservableActivity {

    public static boolean shouldShowAgreementSplash(Context context) {
        return Build.hasAgreementSplash(context)
                && !context.getSharedPreferences(Constants.SPLASH_PREF, Context.MODE_PRIVATE)
                        .getBoolean(Constants.AGREED, false);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AgreementSplashActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_splash);

        ((WebView) findViewById(R.id.agreementWebView)).loadUrl(getString(R.string.agreement_url, Settings.getStaticHost(this)));
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so a check made right after already sees true.
                getSharedPreferences(Constants.SPLASH_PREF, MODE_PRIVATE).edit()
                        .putBoolean(Constants.AGREED, true).apply();
                EnterpriseBuild.startMainActivity(AgreementSplashActivity.this);
                finish();
            }
        });
    }
}
