/*
 * Sits in Picasso's package so static helpers can reach its non-public members: one pulls the
 * bitmap out of a displayed drawable, the other empties a Picasso instance's memory cache.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The app's helpers around Picasso; kept in Picasso's package to reach its package-private memory
 * cache.
 */
public class PicassoTools {

    /**
     * Returns the bitmap behind a drawable Picasso has set (a PicassoDrawable is a BitmapDrawable),
     * or null for any other drawable.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        // A null drawable fails instanceof, so null input also returns null instead of throwing.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Empties Picasso's memory cache, so images of files that changed on disk are loaded again.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
