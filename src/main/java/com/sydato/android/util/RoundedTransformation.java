/*
 * A Picasso transformation that redraws the image, with its corners rounded, onto a new bitmap of
 * the same size. The image is shrunk inward by the margin, and the margin area stays transparent.
 * key() encodes radius and margin so that Picasso caches each combination separately.
 */
package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the image's corners with the given radius, leaving a transparent margin around it (both in
 * pixels).
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 gives the transparent corners and margin an alpha channel.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints each source pixel at its own position, so the inset rectangle crops
        // the image rather than scaling it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle is inset by margin on all four sides. With a 100x100 source and margin 5
        // it spans 5 to 95.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);

        // Picasso expects the source to be recycled when a different bitmap is returned; the
        // source must not be used after this.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Different radius or margin gives a different key, so cached results for one setting are
        // never reused for another.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
