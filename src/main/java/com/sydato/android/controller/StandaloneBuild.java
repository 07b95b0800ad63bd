/*
 * A Build that unpacks the bundled guide and loads the guide set during setup. On launch it opens
 * the guide whose product identifier is stored in the resources.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * The single-guide build: the guide shipped in the assets is unpacked and opened straight away.
 **/
public class StandaloneBuild extends Build {

    protected StandaloneBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
        Build.initializeStandalone(getContext());
        GuideSet.initialize(getContext());
    }

    @Override
    public void launchApp() {
        // Relies on initializeBuild having run first, so that GuideSet holds the guide named by
        // standalone_product_identifier.
        Guide guide = GuideSet.get().get(getContext().getString(R.string.standalone_product_identifier));
        ContainerActivity.goHome(getContext(), guide.getGuideId());
    }
}
