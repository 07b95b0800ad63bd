/*
 * Locates and reads a guide's files on disk. Each product gets a root directory under a "guides/"
 * folder, placed in either the app's internal files directory or its external files directory
 * depending on the storage option read at each call. Static helpers build these paths, list
 * bundles and delete one. Instances are shared per product identifier through a static map, and
 * they turn bundle-relative paths into files, URIs, streams and bitmaps. Image lookups pick a
 * density suffix order from the screen's densityDpi, try each suffix with .png and then .9.png,
 * and decode the first file that exists.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.Util1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/*
 * Guide bundles live in <files dir>/guides/<product_identifier>/
 */
public class GuideBundle {
    public static final String GUIDE_ICON_FILENAME = "logo.png";
    private static final String EXT_PNG = ".png";
    private static final String EXT_9_PNG = ".9.png";
    static final String POST_LDPI = "@ldpi";
    static final String POST_DEFAULT = "";
    static final String POST_MDPI = "@mdpi";
    static final String POST_HDPI = "@hdpi";
    static final String POST_XHDPI = "@xhdpi";
    static final String POST_X2 = "@2x";
    static final String POST_X3 = "@3x";
    private final String productIdentifier;
    private final Context context;

    /**
     * Holds one instance per product identifier for the life of the process; nothing in this class
     * removes entries, and an instance keeps the Context passed on its first request.
     */
    private final static Map<String, GuideBundle> GUIDE_BUNDLES = new HashMap<String, GuideBundle>();

    protected GuideBundle(String productIdentifier, Context context) {
        this.productIdentifier = productIdentifier;
        this.context = context;
    }

    /** Get a GuideBundle instance for product_identifier
        This will return a bundle, even if it doesn't exist. You should call exists to determine if the bundle has a valid path.
     */
    static GuideBundle get(String productIdentifier, Context context) {
        GuideBundle guideBundle;

        // A cached bundle is returned even if its directory no longer exists, and the context
        // argument is then ignored.
        if (GUIDE_BUNDLES.containsKey(productIdentifier)) {
            guideBundle = GUIDE_BUNDLES.get(productIdentifier);
        } else {
            guideBundle = new GuideBundle(productIdentifier, context);
            GUIDE_BUNDLES.put(productIdentifier, guideBundle);
        }

        return guideBundle;
    }

    public static boolean guideExists(String productIdentifier, Context context) {
        // Goes through the factory, which may wrap a missing directory in InvalidGuideBundle; the
        // result is whatever exists() reports on the object it returns.
        GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        return bundle.exists();
    }

    public static boolean deleteGuide(String productIdentifier, Context context) {

        boolean success = false;
        // deleteDirectory removes the whole root recursively, including the _temp download folder
        // nested inside it; a directory that is already missing counts as success, and any
        // IOException yields false.
        try {
            FileUtils.deleteDirectory(getGuideBundleRootDirectory(productIdentifier, context));
            success = true;
        } catch (IOException e) {
            // do nothing, fail returned
        }
        return success;
    }

    /** Return whether guide data is saved to external storage.
     */
    public static boolean isGuidesSavedToSDCard(Context context) {
        // Reads the storage option fresh on each call, so every path helper below follows the
        // current setting.
        GuideStorageOptions options = new GuideStorageOptions(context);
        return options.isGuidesSavedToSDCard();
    }

    /**
     * Returns the temporary guide bundle directory. This is for temporarily holding download files before they are unzipped and moved into their final directory.
     */
    public static File getTemporaryGuideBundleDirectory(String productIdentifier, Context context) {
        // Lives inside the bundle root: for id "abc" it resolves to <guides>/abc/abc_temp.
        return new File(getGuideBundlesPath(context) + productIdentifier + File.separator + productIdentifier + "_temp");
    }

    public static File getGuideBundleRootDirectory(String productIdentifier, Context context) {
        return new File(getGuideBundleRootPath(productIdentifier, context));
    }

    public static String getGuideBundleRootPath(String productIdentifier, Context context) {
        return getGuideBundlesPath(context) + productIdentifier + File.separator;
    }

    static File getExternalGuideBundlesDirectory(Context context) {
        return new File(getExternalGuideBundlesPath(context));
    }

    static File getInternalGuideBundlesDirectory(Context context) {
        return new File(getInternalGuideBundlesPath(context));
    }

    static String getExternalGuideBundlesPath(Context context) {
        File filesDir = null;
        // getExternalFilesDir needs API 8 and may return null when external storage is
        // unavailable; older devices get a hand-built equivalent instead.
        if (ApiLevel.aboveEq(Build.VERSION_CODES.FROYO)) {
            filesDir = context.getExternalFilesDir(null);
        } else {
            filesDir = getFroyoStorage(context);
        }
        return getGuideBundlesPath(filesDir, context);
    }

    private static File getFroyoStorage(Context context) {
        final File extFilesDir = Environment.getExternalStorageDirectory();
        // Mirrors the layout getExternalFilesDir uses, Android/data/<package>/files/ under the
        // external storage root; the mkdirs result is ignored, so the path is returned even if
        // creation failed.
        final File myFilesDir = new File(extFilesDir, "Android/data/"+context.getPackageName()+"/files/");
        myFilesDir.mkdirs();
        return myFilesDir;
    }

    static String getInternalGuideBundlesPath(Context context) {
        File filesDir = context.getFilesDir();
        return getGuideBundlesPath(filesDir, context);
    }

    static boolean isValidDirectory(String path) {
        File path_dir = new File(path);
        // False for a missing path and for a path that is a plain file.
        return path_dir != null && path_dir.exists() && path_dir.isDirectory();
    }

    /**
     * gets the current path to the guides folder
     * Guides can live in internal or external storage.
     */
    private static String getGuideBundlesPath(Context context) {
        return isGuidesSavedToSDCard(context) ? getExternalGuideBundlesPath(context) : getInternalGuideBundlesPath(context);
    }

    /**
     * Returns the current guide bundles directory.
     */
    private static File getGuideBundlesDirectory(Context context) {
        String path = getGuideBundlesPath(context);
        // getGuideBundlesPath yields null when the chosen base directory is null, and that becomes
        // a null File here.
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * Returns the current bundle directories.
     */
    public static File[] getGuideBundleDirectories(final Context context) {
        File[] bundleDirectories;
        File guideDirectory = getGuideBundlesDirectory(context);
        // Callers never get null: a missing base directory or a failing listFiles (not a
        // directory, I/O error) both give an empty array, and the entries are every child, plain
        // files included.
        if (guideDirectory == null) {
            bundleDirectories = new File[]{};
        } else {
            bundleDirectories = guideDirectory.listFiles();
            if (bundleDirectories == null) {
                bundleDirectories = new File[]{};
            }
        }

        return bundleDirectories;
    }

    /**
     * Returns the path to the directory where guides are saved.
     * This is the "guides" directory in the basePath, or null if basePath is null.
     * Does not check if an actual guide has been saved.
     */
    private static String getGuideBundlesPath(File basePath, Context context) {
        // The result ends with "guides/" so callers can append "<id>/" directly.
        return basePath == null ? null : basePath.getAbsolutePath() + File.separator + "guides/";
    }

    private static String stripImageExtension(String path) {
        String stripped = path;
        // The nine-patch extension is stripped before ".png" so "a.9.png" becomes "a", not "a.9".
        stripped = stripExtension(stripped, EXT_9_PNG);
        stripped = stripExtension(stripped, EXT_PNG);
        return stripped;
    }

    private static String stripExtension(String path, String ext) {
        String stripped = path;
        if (path.endsWith(ext)) {
            // Cuts at the last occurrence, which is the suffix itself since endsWith held; a name
            // without the extension comes back unchanged.
            stripped = path.substring(0, path.lastIndexOf(ext));
        }
        return stripped;
    }

    /** Get an input stream for the given file
     *
     * @throws IOException If the file cannot be loaded
     */
    public InputStream getInputStream(String pathToResource) throws IOException {
        // Throws FileNotFoundException, an IOException, when the resolved file is missing.
        return new FileInputStream(getFile(pathToResource));
    }

    /** Get a file Uri for the path relative to the bundle.
     */
    public Uri getFileUri(String pathToResource) {
        File file = new File(makeFullPath(pathToResource));

        Uri uri = Uri.fromFile(file);
        return uri;
    }

    /** Get full path for a path relative to the bundle
     */
    public String getFilePath(String pathToResource) {
        return makeFullPath(pathToResource);
    }

    /**
     * Get a file whose path is relative to the bundle
     */
    public File getFile(String path) {
        return new File(makeFullPath(path));
    }

    /** Get Bitmap for path relative to bundle, or null if it cannot be loaded
     */
    public Bitmap getBitmap(String pathToResource) {
        Bitmap bitmap = null;

        try {
            // Returns null when no density variant exists or decoding fails; an OutOfMemoryError
            // while decoding is caught and also yields null.
            bitmap = getResolutionScaledBitmap(pathToResource);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getResolutionScaledBitmap(String pathToResource) {
        String scaledPath = makeScaledBitmapPath(pathToResource);
        // check for best path
        if (!fileExists(scaledPath)) return null;

        return getBitmapWithCache(scaledPath);
    }


    public File[] getFiles() {
        // listFiles returns null if the root is missing or not a directory, so callers should
        // check exists() first.
        return getRootDirectory().listFiles();
    }


    public File getRootDirectory() {
        return getGuideBundleRootDirectory(productIdentifier, context);
    }

    public String getRootPath() {
        return getGuideBundleRootPath(productIdentifier, context);
    }


    /** True if the root guide directory exists
     */
    public boolean exists() {
        return isValidDirectory(getRootPath());
    }

    /**
     * Creates full path for a file given it's path relative to the bundle base directory
     */
    public String makeFullPath(String pathToFile) {
        // getRootPath ends with a separator, so pathToFile is appended as given, e.g. "img/a.png"
        // gives <guides>/<id>/img/a.png.
        return getRootPath() + pathToFile;
    }

    private Bitmap getBitmapWithCache(String cacheKey) {
        Bitmap bitmap;
        // Decodes on every call with no caching; decodeFile returns null for an unreadable or
        // non-image file.
        bitmap = BitmapFactory.decodeFile(cacheKey);
        if (bitmap == null) return null; 
        return bitmap;
    }

    ///////////////////////////////////////////////////////////////////
    // Resolution Scaling Bitmap
    ///////////////////////////////////////////////////////////////////

    /**
     * Get a drawable at the correct scale for the current screen density
     */
    public Drawable getScaledBitmapDrawable(String originalPath, Resources res) {
        Drawable bitmapDrawable;
        
        // Look for a res/drawable resource first
        int resId = Util1.getDrawableId(originalPath, context);
        // A nonzero id from Util1 is treated as a packaged drawable, which takes precedence over
        // bundle files.
        if (resId != 0) {
            bitmapDrawable = res.getDrawable(resId);
        } else {
            File scaledImageFile = makeScaledBitmapFile(originalPath);
            bitmapDrawable = null;
            // The FILE_NOT_FOUND marker never exists on disk, so a missing image gives null rather
            // than an empty drawable.
            if (scaledImageFile.exists()) {
                bitmapDrawable = decodeBitmap(res, scaledImageFile.getAbsolutePath());
            }
        }
        
        return bitmapDrawable;
    }
    
    public File makeScaledBitmapFile(String originalPath) {
        String scaledBitmapPath = makeScaledBitmapPath(originalPath);    
        return new File(scaledBitmapPath);
    }

    public String makeScaledBitmapPath(String originalPath) {
        String scaledBitmapPath;
        
        switch (getScreenDensity()) {
            case DisplayMetrics.DENSITY_LOW:
                scaledBitmapPath = getScaledBitmapPath_LOW(originalPath);
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                scaledBitmapPath = getScaledBitmapPath_MEDIUM(originalPath);
                break;

            case DisplayMetrics.DENSITY_HIGH:
                scaledBitmapPath = getScaledBitmapPath_HIGH(originalPath);
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                scaledBitmapPath = getScaledBitmapPath_XHIGH(originalPath);
                break;
            
            case DisplayMetrics.DENSITY_XXHIGH:
                scaledBitmapPath = getScaledBitmapPath_XXHIGH(originalPath);
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                scaledBitmapPath = getScaledBitmapPath_XXXHIGH(originalPath);
                break;

            // Any other densityDpi, such as 213 or 420, uses the medium order.
            default:
                scaledBitmapPath = getScaledBitmapPath_MEDIUM(originalPath);
        }
        return scaledBitmapPath;
    }

    private Drawable decodeBitmap(Resources res, String filePath) {
        Bitmap bitmap;
        Drawable bitmapDrawable;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the file's pixel size, since the chosen variant is already matched to the screen
        // and must not be rescaled again on decode; BitmapDrawable then sizes it using the density
        // of res.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);

        bitmapDrawable = new BitmapDrawable(res, bitmap);
        return bitmapDrawable;
    }

    private int getScreenDensity() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    ////////////////////////////////////////////////////////////////////
    // Screen xxx
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath_XXXHIGH(String originalPath) {
        return getScaledBitmapPath(originalPath, POST_X3, POST_X2, POST_XHDPI, POST_HDPI, POST_DEFAULT);
    }
    
    ////////////////////////////////////////////////////////////////////
    // Screen xx
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath_XXHIGH(String originalPath) {
        return getScaledBitmapPath(originalPath, POST_X2, POST_XHDPI, POST_HDPI, POST_DEFAULT);
    }
    
    ////////////////////////////////////////////////////////////////////
    // Screen x
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath_XHIGH(String originalPath) {
        return getScaledBitmapPath(originalPath, POST_XHDPI, POST_X2, POST_HDPI, POST_DEFAULT, POST_MDPI, POST_LDPI);
    }

    ////////////////////////////////////////////////////////////////////
    // Screen h
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath_HIGH(String originalPath) {
        return getScaledBitmapPath(originalPath, POST_HDPI, POST_MDPI, POST_DEFAULT, POST_X2, POST_XHDPI, POST_LDPI);
    }

    ////////////////////////////////////////////////////////////////////
    // Screen m
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath_MEDIUM(String originalPath) {
        return getScaledBitmapPath(originalPath, POST_MDPI, POST_X2, POST_DEFAULT, POST_HDPI, POST_XHDPI, POST_LDPI);
    }

    ////////////////////////////////////////////////////////////////////
    // Screen l
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath_LOW(String originalPath) {
        return getScaledBitmapPath(originalPath, POST_LDPI, POST_DEFAULT, POST_MDPI, POST_HDPI, POST_XHDPI);
    }

    ////////////////////////////////////////////////////////////////////
    // Scaled Bitmap Fallbacks
    ////////////////////////////////////////////////////////////////////
    private String getScaledBitmapPath(String originalPath, String preference, String... rest) {
        // Every .png candidate is tried before any .9.png one, so a plain file at a less preferred
        // density beats a nine-patch at the preferred one.
        String scaledBitmapPath = getScaledBitmapPathWithExtension(originalPath, EXT_PNG, preference, rest);
        if (scaledBitmapPath.equals(FILE_NOT_FOUND)) {
            scaledBitmapPath = getScaledBitmapPathWithExtension(originalPath, EXT_9_PNG, preference, rest);
        }
        return scaledBitmapPath;
    }
    /**
     * A marker compared with equals, not an actual path; callers that pass it to File simply find
     * nothing.
     */
    private static final String FILE_NOT_FOUND = "^#@!/file_not_found";

    private String getScaledBitmapPathWithExtension(String originalPath, String extension, String preference, String[] rest) {
        // Strips .9.png or .png first, so "a.png", "a.9.png" and "a" all yield the same
        // candidates.
        originalPath = stripImageExtension(originalPath);
        String bestPath = makeFullPath(originalPath+preference+extension);
        if (fileExists(bestPath)) return bestPath;

        for (String postfix: rest) {
            bestPath = makeFullPath(originalPath+postfix+extension);
            if (fileExists(bestPath)) return bestPath;
        }

        return FILE_NOT_FOUND;
    }
    private boolean fileExists(String newPath) {
        return new File(newPath).exists();
    }

}
