package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.squareup.picasso.Transformation;

/**
 * Blends a color over the image with the given mode, e.g. SCREEN to lighten it with the color.
 */
public class ColorTransformation implements Transformation {

    private final int color;
    private final PorterDuff.Mode mode;

    public ColorTransformation(int color, PorterDuff.Mode mode) {
        this.color = color;
        this.mode = mode;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color, mode);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "color(" + Integer.toHexString(color) + ", " + mode + ")";
    }
}
