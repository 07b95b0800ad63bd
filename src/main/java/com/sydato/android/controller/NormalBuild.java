/*
 * A Build with no setup step; launching it opens DiscoveryActivity with the build's context.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.app.activity.discovery.DiscoveryActivity;

/**
 * The store build: the app opens on the discovery screen.
 **/
public class NormalBuild extends Build {

    protected NormalBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
    }

    @Override
    public void launchApp() {
        DiscoveryActivity.start(getContext());
    }
}
