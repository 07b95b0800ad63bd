/*
 * Adds the downloaded guide's product identifier after the base extras, so a prodIdent query
 * parameter in the link is overwritten.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.util.GuideSet;

/**
 * Like NewIntentFactory, and also names the guide by its product identifier ("prodIdent").
 */
public class ProductIdentifierIntentFactory extends NewIntentFactory {

    public ProductIdentifierIntentFactory(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Override
    public Intent createBaseIntent(GuideUri uri, Context context) {
        Intent intent = super.createBaseIntent(uri, context);
        // UriLauncher sends a guide that is not downloaded to its download page before any factory
        // runs, so the guide is found here on that path.
        intent.putExtra("prodIdent", GuideSet.get().getDownloadedWithId(uri.guideId).getProductIdentifier());
        return intent;
    }
}
