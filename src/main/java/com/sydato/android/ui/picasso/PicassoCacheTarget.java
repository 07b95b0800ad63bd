/*
 * Receives the decoded bitmap from a Picasso request, writes it to a fixed file name under the
 * cache directory, and only then calls the listener. The listener can therefore rely on the file
 * having been written. Failed loads and the placeholder phase are ignored, so in those cases the
 * listener is never called.
 */
package com.sydato.android.ui.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picasso target that writes the loaded image as a PNG to a file of the app's cache folder and
 * hands both on to the listener.
 */
public class PicassoCacheTarget implements Target {

    public interface PicassoCacheListener {
        void onFinished(Bitmap bitmap, File photoFile);
    }

    private final File file;
    private final PicassoCacheListener listener;

    public PicassoCacheTarget(Context context, String cacheName, PicassoCacheListener listener) {
        // The same cacheName means the same file, so a later load overwrites the earlier image.
        this.file = new File(context.getCacheDir(), cacheName);
        this.listener = listener;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // try-with-resources closes the stream before the listener runs, so the file is complete
        // when it is handed on.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The image is not cached; nothing is reported, as for a failed load.
            return;
        }
        listener.onFinished(bitmap, file);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
