/*
 * Passes the product identifier and context to the base bundle unchanged; only exists() is
 * overridden, to report false.
 */
package com.sydato.android.persistence;

import android.content.Context;

/**
 * Stands for a guide whose bundle is missing or could not be created; it never exists.
 */
public class InvalidGuideBundle extends GuideBundle {

    public InvalidGuideBundle(String productIdentifier, Context context) {
        super(productIdentifier, context);
    }

    @Override
    public boolean exists() {
        return false;
    }
}
