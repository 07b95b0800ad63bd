/*
 * Decides whether a guide menu item should open in the YouTube or Google+ app, and launches it
 * there. A YouTube item is recognised by its purpose text. A Google+ item is recognised by the
 * "dataSource" query parameter taken from the item's URL. That parameter value, not the item URL
 * itself, is what gets handed to the app. The YouTube launch sends a view intent pinned to the
 * YouTube package and returns false, logging to Crashlytics, when no activity handles it. The
 * shouldLaunch checks pair with the matching launch methods.
 */
package com.sydato.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.controller.LinkLauncher;
import com.sydato.android.guide.GuideMenuItem;

public class IntentUtils {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * Both conditions must hold. Because of short-circuiting, the package manager is only queried
     * for items whose purpose is "youtube".
     */
    public static boolean shouldLaunchWithYoutubeApp(Context mContext, GuideMenuItem item) {
        return isYoutube(item) && hasYoutubeApp(mContext);
    }

    public static boolean shouldLaunchWithGooglePlusApp(GuideMenuItem item) {
        // A URL without a dataSource parameter gives null here, which makes the check false.
        String datasource = getDatasource(item.getUrl());

        return datasource != null && LinkLauncher.isGooglePlusUrl(datasource);
    }

    public static boolean launchWithYoutubeApp(Context mContext, GuideMenuItem item) {
        String datasource = getDatasource(item.getUrl());

        // With no dataSource parameter the launch is not attempted and false is returned, the same
        // as a failed launch.
        return datasource != null ? launchWithYoutubeApp(mContext, datasource) : false;
    }

    public static void launchWithGooglePlusApp(Context mContext, GuideMenuItem item) {
        String datasource = getDatasource(item.getUrl());

        if (datasource != null) {
            // Nothing happens when the URL has no dataSource parameter, and the caller gets no
            // signal either way.
            LinkLauncher.launchGooglePlus(mContext, datasource);
        }
    }

    public static boolean launchWithYoutubeApp(Context mContext, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pinning the package means only the YouTube app may handle the intent. If it is absent,
        // startActivity throws ActivityNotFoundException instead of resolving to another viewer.
        intent.setPackage(YOUTUBE_PACKAGE);

        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public static boolean isYoutube(GuideMenuItem item) {
        // The comparison ignores case, and a null purpose gives false rather than throwing.
        return "youtube".equalsIgnoreCase(item.getPurpose());
    }

    public static boolean hasYoutubeApp(Context mContext) {
        return isAppInstalled(mContext, YOUTUBE_PACKAGE);
    }

    public static boolean isAppInstalled(Context mContext, String packageName) {
        // A package counts as installed only if it exposes a launch intent. An installed package
        // without a launchable activity reads as not installed.
        return mContext.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    private static String getDatasource(String url) {
        Uri uri = Uri.parse(url);
        // getQueryParameter decodes the value and returns null when the parameter is missing. The
        // name is case-sensitive. For example, a query of dataSource=abc returns abc.
        return uri.getQueryParameter("dataSource");
    }
}
