/*
 * Writes a bitmap to dirPath/fileName, then asks the media scanner to index the file and shows a
 * confirmation toast. Every failure, including a missing bitmap, ends in the error toast rather
 * than an exception reaching the caller.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.sydato.android.R;
import com.sydato.android.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a photo the user downloads to external storage and makes it visible to the gallery apps.
 */
public class SavePhotoUtil {

    /**
     * A file name ending in .png is saved as PNG, any other as JPEG. A file of the same name is
     * replaced.
     */
    public static void saveToSdCard(Context context, Bitmap bitmap, String dirPath, String fileName) {
        File directory = new File(dirPath);
        File file = new File(directory, fileName);

        OutputStream out = null;
        try {
            // A photo that has not finished loading has no bitmap to save yet.
            if (bitmap == null) {
                // Throwing routes a missing bitmap through the same catch block, so it gets the
                // same error toast as a failed write.
                throw new IOException("No photo loaded for " + fileName);
            }
            // The result of mkdirs is not checked. A directory that could not be created shows up
            // as the FileNotFoundException from the next line, which is an IOException.
            directory.mkdirs();
            out = new FileOutputStream(file);
            // The check ignores case: "Photo.PNG" gives PNG, while "photo.jpg" or a name with no
            // extension gives JPEG.
            Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 100 is the best JPEG quality; PNG is lossless and ignores this value.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Could not write " + file);
            }
            out.flush();

            // The scan runs only after the data is flushed, so the file is indexed complete. With
            // a null MIME type the scanner infers it, and no callback is needed.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            ToastUtil.showToastBottom(context, R.string.PHOTO_SAVED);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToastBottom(context, R.string.ERROR);
        } finally {
            // The stream is closed on every path. A failure to close is only logged, even after
            // the success toast has shown.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
