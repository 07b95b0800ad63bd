/*
 * Gives callers an absolute path to a named folder under the app's private files directory,
 * creating it on first use.
 */
package com.sydato.android.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * Path of a directory inside the app's private files directory, made if missing.
     */
    public static String getAppDataPath(Context context, String directoryName) {
        File directory = new File(context.getFilesDir(), directoryName);
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
