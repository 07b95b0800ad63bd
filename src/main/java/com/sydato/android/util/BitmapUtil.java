/*
 * Static helpers to decode, resize, crop, round, rotate and save bitmaps. Most decoders make two
 * passes: they read only the bounds, compute an inSampleSize, then reopen the source and decode
 * the pixels with those options. Rotation comes from MediaStore for content URIs or from EXIF for
 * file URIs and is applied with a Matrix. Results can be written out as PNG files.
 */
package com.sydato.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtil {
    /**
     * Draws the input onto a new bitmap of the requested config and then recycles the input, so
     * the caller must not use it afterwards. If allocation runs out of memory, null is returned
     * and the input is left untouched.
     */
    public static Bitmap convertConfig(Bitmap bitmap, Bitmap.Config config) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        } catch (OutOfMemoryError ex) {
            return null;
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return result;
    }

    /**
     * Example: a 4000x3000 image for 1000x1000 gives heightRatio 3 and widthRatio 4; the smaller,
     * 3, is returned, decoding to about 1333x1000 so neither side falls far below the request. An
     * image no larger than the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height >  reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options;
        // The bounds pass consumes the stream, which cannot be rewound, so the URL is opened a
        // second time for the pixel decode and the resource is fetched twice.
        InputStream boundsStream = new URL(url).openStream();
        try {
            options = getResizeOptions(boundsStream, reqWidth, reqHeight);
        } finally {
            boundsStream.close();
        }
        InputStream stream = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options;
        // Same two-pass pattern as the URL version, with two independent file streams, each closed
        // in its own finally.
        InputStream boundsStream = new FileInputStream(file);
        try {
            options = getResizeOptions(boundsStream, reqWidth, reqHeight);
        } finally {
            boundsStream.close();
        }
        InputStream stream = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /**
     * Reads only the header from the stream; a caller needs a fresh stream for the pixel decode.
     * The options come back with inJustDecodeBounds false and the computed sample size, ready to
     * pass to that decode.
     */
    public static BitmapFactory.Options getResizeOptions(InputStream stream, int reqWidth, int reqHeight) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Writes a resized PNG to the app cache directory, replacing any file of the same name. An
     * empty filename becomes "image" plus the current millisecond time. If decoding or scaling
     * throws, the partial file is deleted and the original file is returned instead.
     */
    public static File scaleDownImageFile(Context context, File originalImageFile, int reqWidth, int reqHeight, String filename) {
        File scaledImageFile = originalImageFile;

        if (TextUtils.isEmpty(filename)) filename = "image" + System.currentTimeMillis() + ".png";
        File resizedFile = new File(context.getCacheDir(), filename);

        try {
            Bitmap originalBitmap = decodeSampledBitmapFromFile(originalImageFile, reqWidth, reqHeight);
            Bitmap resizedBitmap = createAspectSafeScaledBitmap(originalBitmap, reqWidth, reqHeight);

            scaledImageFile = saveBitmapToPngFile(resizedBitmap, resizedFile);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            resizedFile.delete();
        }

        return scaledImageFile;
    }

    /**
     * Example: a 1600x1200 source for 800x800 gives 800x600, and a 1200x1600 source gives 600x800;
     * the longer side takes its limit and the other keeps the aspect ratio.
     */
    public static Bitmap createAspectSafeScaledBitmap(final Bitmap src, final int reqWidth, final int reqHeight) {
        return Bitmap.createScaledBitmap(
            src,
            getScaledWidth(reqWidth, reqHeight, src.getWidth(), src.getHeight()),
            getScaledHeight(reqWidth, reqHeight, src.getWidth(), src.getHeight()),
            true
        );
    }

    /**
     * Note the parameter order, height before width. Example: a 200x100 source into 50x50 has
     * xScale 0.25 and yScale 0.5; the larger, 0.5, makes it 100x50 at left -25, and the parts
     * outside the canvas are cut off. A source with no config gets an ARGB_8888 result.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width,
        // respectively. To cover the final image, the final scaling
        // will be the bigger of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Landscape or square images take maxWidth outright; portrait images take a width derived from
     * maxHeight. getScaledHeight mirrors this.
     */
    public static int getScaledWidth(int maxWidth, int maxHeight, float imageWidth, float imageHeight) {
        return imageWidth >= imageHeight ? maxWidth : (int)(maxHeight / imageHeight * imageWidth);
    }

    public static int getScaledHeight(int maxWidth, int maxHeight, float imageWidth, float imageHeight) {
        return imageWidth >= imageHeight ? (int)(maxWidth / imageWidth * imageHeight) : maxHeight;
    }

    /**
     * Any existing file is deleted before writing. PNG is lossless, so the quality value 100 has
     * no effect. Write errors are printed and swallowed, and the file is returned either way,
     * which may leave it missing or partly written.
     */
    public static File saveBitmapToPngFile(Bitmap bitmap, File file) {
        try {
            if (file.exists()) file.delete();

            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads EXIF from the URI's path. An IOException, or an orientation that is not a plain
     * rotation, gives 0.
     */
    public static int getOrientation(Uri imageUri) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            rotation = exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * Only the three rotate tags map to degrees; normal, flipped, transposed and undefined values
     * all give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns the MediaStore orientation column in degrees, or -1 when there is no cursor, the
     * query does not return exactly one row, or reading fails. The cursor is closed in finally on
     * every path after it is obtained.
     */
    public static int getOrientation(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.getCount() != 1) {
                return -1;
            }

            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception ex) {
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Content URIs use MediaStore and file URIs use EXIF; any other scheme gives 0. A -1 from the
     * MediaStore lookup is passed through.
     */
    public static int getOrientationFromUri(Context context, Uri uri) {
        int orientation = 0;
        if(uri.getScheme().equalsIgnoreCase("content")) {
            orientation = getOrientation(context, uri);
        }
        else if(uri.getScheme().equalsIgnoreCase("file")) {
            orientation = getOrientation(uri);
        }

        return orientation;
    }

    /**
     * Opens the URI twice: once for bounds and once for pixels. For 90 or 270 degrees, width and
     * height are swapped so the size limit applies to the image as displayed. Only an oversized
     * image is decoded as RGB_565 with a sample size; a smaller one is decoded with defaults.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxDimension) throws IOException{
        //get image dimensions
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds =  true;

        BitmapFactory.decodeStream(is, null, dbo);
        is.close();
        int rotatedWidth, rotatedHeight;

        int orientation = getOrientationFromUri(context, uri);

        if(orientation == 90 || orientation == 270){
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        }else{
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(uri);
        if(rotatedWidth > maxDimension || rotatedHeight > maxDimension){
            float widthRatio = ((float)rotatedWidth) / ((float)maxDimension);
            float heightRatio = ((float)rotatedHeight) / ((float)maxDimension);
            float maxRatio = Math.max(widthRatio, heightRatio);

            //width and height values are set maintaining the aspect ratio of the image
            dbo = new BitmapFactory.Options();
            // The ratio is truncated. Example: 5000 pixels with a maximum of 2048 gives 2.44, then
            // 2, so the result is 2500 pixels and can still exceed maxDimension.
            dbo.inSampleSize = (int)maxRatio;
            dbo.inPreferredConfig = Bitmap.Config.RGB_565;
            srcBitmap = BitmapFactory.decodeStream(is, null, dbo);
        }else{
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();


        // The rotation check is for positive values, so 0 and the -1 error value from MediaStore
        // both leave the bitmap unrotated.
        if(orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),matrix, true);
        }

        return srcBitmap;


    }


    /**
     * The scale is maxDimension divided by the longer side. Example: 4000x3000 with 1000 gives
     * min(1000/3000, 1000/4000) = 0.25, so 1000x750. Smaller images are scaled up the same way.
     * Rotation is applied after scaling, truncated to whole degrees.
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, double rotation, int maxDimension){
        double widthScale = (double) maxDimension / srcBitmap.getHeight();
        double heightScale = (double) maxDimension / srcBitmap.getWidth();

        //find lesser of two ratios
        double minScale = Math.min(widthScale, heightScale);
        srcBitmap = Bitmap.createScaledBitmap(srcBitmap, (int)(srcBitmap.getWidth()*minScale), (int)(srcBitmap.getHeight()*minScale), true);

        if(rotation != 0){
            Matrix matrix = new Matrix();
            matrix.postRotate((int) rotation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Decodes, rotates and caps the image as getCorrectlyOrientedImage does, then writes it as
     * PNG. Decode errors propagate, but save errors are swallowed.
     */
    public static File rotateImageFileToFile(Context context, Uri uri, int maxDimension, File file) throws IOException{
        Bitmap bitmap = getCorrectlyOrientedImage(context, uri, maxDimension);

        return saveBitmapToPngFile(bitmap, file);
    }

    /**
     * Halves each dimension and uses 2-byte RGB_565 pixels, about an eighth of the memory of a
     * full-size ARGB_8888 decode.
     */
    public static BitmapFactory.Options getCompressOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * The sample size is clamped to at least 1. Setting both densities to 1 prevents density
     * scaling, so the only size change comes from sampling. inJustDecodeBounds is false by the
     * time of the call, so pixels are decoded.
     */
    public static Bitmap scaleFloorPlan(String floorPlanPath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        options.inScaled = true;
        options.inDensity = 1;
        options.inTargetDensity = 1;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(floorPlanPath, options);
    }

    /**
     * Center-crops the resource to the requested rectangle, then fills an anti-aliased rounded
     * rectangle of that size with a clamped BitmapShader of the crop. The corners stay transparent
     * in the ARGB_8888 output. The intermediate crop is recycled once drawn, since the drawable
     * wraps only the output.
     */
    public static Drawable getRoundedCornerDrawableFromResource(Context context, int resId, int roundedRectWidth, int roundedRectHeight, int roundRadius) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap bitmap = scaleCenterCrop(source, roundedRectHeight, roundedRectWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(roundedRectWidth, roundedRectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0, 0, roundedRectWidth, roundedRectHeight);
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);

        if (bitmap != output) {
            bitmap.recycle();
        }

        return new BitmapDrawable(context.getResources(), output);
    }
}
