/*
 * Application entry point. Outside the leak analyzer process it installs LeakCanary, publishes
 * static references to itself and its Resources, and then notifies AppStateUtil. Configuration
 * changes are also forwarded to AppStateUtil.
 */
package com.sydato.android.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.sydato.android.util.AppStateUtil;
import com.squareup.leakcanary.LeakCanary;

public class GuidebookApplication extends TrackableApplication {
    /**
     * Both statics stay null in the analyzer process and until onCreate runs; AdminAPIUtil reads
     * INSTANCE, for example.
     */
    public static Resources RESOURCES;
    public static GuidebookApplication INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        // The leak analyzer runs in its own process; skip app setup there
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);

            RESOURCES = getResources();
            INSTANCE = this;

            AppStateUtil.onAppCreate(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppStateUtil.onAppConfigurationChanged(this, newConfig);
    }
}
