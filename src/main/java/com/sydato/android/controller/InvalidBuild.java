/*
 * A Build whose setup and launch both do nothing, so the app starts without opening any screen.
 */
package com.sydato.android.controller;

import android.content.Context;

/**
 * Stands for a build_type none of the three builds has; it opens nothing.
 **/
public class InvalidBuild extends Build {

    protected InvalidBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
    }

    @Override
    public void launchApp() {
    }
}
