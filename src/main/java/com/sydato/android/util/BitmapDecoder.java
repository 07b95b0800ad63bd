/*
 * Predicts the size of a downsampled image file with proportional padding added, so a caller can
 * check that size against the maximum texture size before decoding any pixels. The constructor
 * reads only the file header, divides the width and height by the sample size and adds padding
 * scaled from that result. isValidTextureSize compares the padded size, and decode performs the
 * real sampled decode of the same path.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapDecoder {
    private final String path;
    private final int sampleSize;
    private final Bounds padding;
    private final Bounds outBounds;

    /**
     * Example: a 3000x2000 file with sampleSize 2 and paddingRatio 0.1 gives a sampled size of
     * 1500x1000, padding of 150x100 and outBounds of 1650x1100. sampleSize must not be zero,
     * because it is used as an integer divisor.
     */
    public BitmapDecoder(String path, int sampleSize, float paddingRatio) {
        this.path = path;
        this.sampleSize = sampleSize;

        final Bounds imageSize = getSampledSize(path, sampleSize);
        padding = getPadding(paddingRatio, imageSize);
        outBounds = imageSize.expandBy(padding);
    }

    private static Bounds getSampledSize(String path, int sampleSize) {
        final Bounds bounds = getOriginalBounds(path);
        return applySampleSize(bounds, sampleSize);
    }

    private static Bounds applySampleSize(Bounds bounds, int sampleSize) {
        final int originalWidth = bounds.width;
        final int originalHeight = bounds.height;

        // Integer division truncates, so a width of 1001 with sample size 2 becomes 500.
        bounds.set(
                originalWidth / sampleSize,
                originalHeight / sampleSize
        );

        return bounds;
    }

    private static Bounds getOriginalBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled, and they are -1 if the file cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        return new Bounds(options.outWidth, options.outHeight);
    }

    private static Bounds getPadding(float paddingRatio, Bounds sampledSize) {
        int imageWidth = sampledSize.width;
        int imageHeight = sampledSize.height;

        // The cast truncates toward zero, so a 15-pixel side with ratio 0.1 gets 1 pixel of
        // padding.
        int paddingWidth = (int) (imageWidth * paddingRatio);
        int paddingHeight = (int) (imageHeight * paddingRatio);

        return new Bounds(paddingWidth, paddingHeight);
    }

    private static final int MAX_TEXTURE = 2048;

    public boolean isValidTextureSize(Context context) {
        int maxTexture = Util1.getMaxTextureSize(context);
        // A reported maximum of 0 is treated as unknown and replaced by 2048. The comparison is
        // strict, so a side of exactly the maximum fails.
        if (maxTexture == 0) {
            maxTexture = MAX_TEXTURE;
        }

        return outBounds.width < maxTexture && outBounds.height < maxTexture;
    }

    public Bitmap decode() throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // A missing file throws FileNotFoundException before the try. Once it is open, the stream
        // is closed in finally and any close error is ignored.
        final BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static class Bounds {
        public int width;
        public int height;

        private Bounds(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Mutates this instance and returns it, as applySampleSize also mutates its argument, so
         * each Bounds here is built fresh and not shared.
         */
        private Bounds expandBy(Bounds padding) {
            width += padding.width;
            height += padding.height;

            return this;
        }

        private void set(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
