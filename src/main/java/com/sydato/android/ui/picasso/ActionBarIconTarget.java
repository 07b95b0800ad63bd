/*
 * Sets a bitmap loaded by Picasso as an ActionBar icon. The bar is held only through a weak
 * reference, so a pending load does not keep it from being garbage-collected. The placeholder and
 * failure callbacks do nothing.
 */
package com.sydato.android.ui.picasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class ActionBarIconTarget implements Target {
    private final WeakReference<ActionBar> actionBarRef;

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // no-op
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // If the bar has already been collected, get returns null and the loaded bitmap is
        // dropped.
        ActionBar actionBar = this.actionBarRef.get();
        if (actionBar != null) {
            // Resources from the bar's themed context give the BitmapDrawable that context's
            // display density.
            Resources resources = actionBar.getThemedContext().getResources();
            actionBar.setIcon(new BitmapDrawable(resources, bitmap));
        }
    }

    @Override
    public void onBitmapFailed(Drawable d) {
        // no-op
    }

    public ActionBarIconTarget(ActionBar actionBar) {
        this.actionBarRef = new WeakReference<>(actionBar);
    }
}
