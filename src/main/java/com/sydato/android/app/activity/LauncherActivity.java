/*
 * Picks the build flavour for this app, lets it set itself up and start its first screen, then
 * finishes so this screen does not stay on the back stack.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sydato.android.controller.Build;

/**
 * The app's entry point: sets up the build flavour and opens its first screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Build build = Build.getBuild(this);
        build.initializeBuild();
        build.launchApp();
        finish();
    }
}
