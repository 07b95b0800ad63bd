/*
 * Small helpers used across the app. They keep one-time flags and the device's largest texture
 * size in SharedPreferencesUtil preferences, read required bundle values, join strings, look up
 * drawables by file name, widen touch areas, and check device features and Google services.
 * setMaxTextureSize measures the texture size once through EGL, and getMaxTextureSize reads it
 * back.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.List;

public class Util1 {

    /**
     * Preference file of the one-time flags, holding one boolean per key.
     */
    private static final String DO_ONCE = "do_once";
    /**
     * Used both as the preference file and as the key within it.
     */
    private static final String MAX_TEXTURE_SIZE = "max_texture_size";

    /** True the first time it is called for the key, false ever after. */
    public static boolean doOnce(String key, Context context) {
        // Once set, the flag stays as long as the app's preferences are kept, so a second call
        // gets false, even after a restart.
        if (SharedPreferencesUtil.getBooleanPreference(context, DO_ONCE, key)) {
            return false;
        }
        SharedPreferencesUtil.setPreference(context, DO_ONCE, key, true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
        return true;
    }

    /** Throws IllegalArgumentException when the bundle has no such key. */
    public static int getInt(String key, Bundle bundle) {
        // The key is checked first because getInt gives 0 for a missing key, which could not be
        // told apart from a stored 0.
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("No " + key + " given");
        }
        return bundle.getInt(key);
    }

    /** Throws IllegalArgumentException when the bundle has no such key. */
    public static long getLong(String key, Bundle bundle) {
        // As in getInt, a missing key would otherwise read as 0.
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("No " + key + " given");
        }
        return bundle.getLong(key);
    }

    /** Hands the activity's intent extras to the fragment as its arguments. */
    public static void transferExtras(Activity activity, Fragment fragment) {
        // getExtras is null when the intent has no extras, and the fragment then gets no
        // arguments.
        fragment.setArguments(activity.getIntent().getExtras());
    }

    public static String joinCollection(String separator, List<String> strings) {
        return TextUtils.join(separator, strings);
    }

    /** Joins the two strings, leaving out an empty one (and the separator with it). */
    public static String joinStrings(String separator, String first, String second) {
        // Example with separator ", ": ("", "b") gives "b", ("a", null) gives "a", ("a", "b")
        // gives "a, b", and ("", null) gives "".
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + separator + second;
    }

    /** A drawable of the app named like the file (without folders and extension), or 0. */
    public static int getDrawableId(String path, Context context) {
        // Example: "img/maps/pin.png" looks up the drawable "pin"; getIdentifier returns 0 when
        // there is no such drawable.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void deleteDirectory(File directory) {
        FileUtils.deleteQuietly(directory);
    }

    /** Widens the area that reacts to touches by the given pixels on each side. */
    public static void increaseTouchableArea(final View view, final int pixels) {
        // The parent must be a View. Posting waits until the parent has laid out the child, so the
        // hit rect has real bounds.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                // Negative insets grow the rect, e.g. 10 pixels turn (0,0,40,40) into
                // (-10,-10,50,50). A parent holds only one touch delegate, so a later call for
                // another child of the same parent replaces this one.
                area.inset(-pixels, -pixels);
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasGoogleMaps() {
        try {
            // True when the maps classes are in the app, whether or not Play services can run
            // them.
            Class.forName("com.google.android.gms.maps.GoogleMap");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Extra-large screens in landscape, where the guide menu stays open beside the content. */
    public static boolean isLargeTabletLandscapeMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The size bits of screenLayout are compared, so extra-large and any larger size class
        // count.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The largest texture side the device draws, as found by setMaxTextureSize; 0 when unknown. */
    public static int getMaxTextureSize(Context context) {
        // A negative stored value reads as 0.
        return Math.max(0, SharedPreferencesUtil.getIntPreference(context, MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE));
    }

    public static void setMaxTextureSize(Application application) {
        // Measures on the calling thread and stores the result for getMaxTextureSize, including a
        // 0 result.
        SharedPreferencesUtil.setPreference(application, MAX_TEXTURE_SIZE, queryMaxTextureSize(), SharedPreferencesUtil.PREF_TYPE.INT);
    }

    /** Asks OpenGL ES through a small offscreen context; 0 when no context can be made. */
    private static int queryMaxTextureSize() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The two version slots receive the EGL major and minor version, which are not used
        // further.
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return 0;
        }
        int maxTextureSize = 0;
        // Asks for a config that can render OpenGL ES 2 into an offscreen pbuffer, so no window is
        // needed.
        int[] configAttributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // Without a matching config the result stays 0.
        if (EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) && configCount[0] > 0) {
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // A 1x1 pbuffer is enough, because only a limit is read and nothing is drawn.
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // glGetIntegerv needs a current context; if the context cannot be made current, the
            // result stays 0.
            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                int[] size = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                maxTextureSize = size[0];
                // The context is released before it and the surface are destroyed, and
                // eglTerminate then ends the use of the display.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
        EGL14.eglTerminate(display);
        return maxTextureSize;
    }
}
