package com.sydato.android.network;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.util.Guide;
import com.sydato.android.util.SharedPreferencesUtil;

public class Updater {
    private final Guide guide;
    private final Context context;

    public Updater(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }

    /**
     * Starts an async version check. The result goes to VersionCheckHandler, and force makes "no
     * updates" and error toasts appear.
     */
    public void update(boolean force) {
        VersionCheckHandler versionCheckHandler = new VersionCheckHandler(guide.getSummary(), force, context);

        String serverCall = String.format("/guides/%s/version/", guide.getProductIdentifier());
        Bundle b = new Bundle();
        new ServiceRequest(serverCall, b, context, "GET", "version" + guide.getProductIdentifier(), versionCheckHandler);

        // Update the last time we checked for updates for this guide
        updateLastTimeVersionChecked(context, guide.getGuideId());
    }

    /**
     * Update the last time we checked version for this guide in SharedPrefs
     * @param context Context
     * @param guideId Guide ID
     */
    public static void updateLastTimeVersionChecked(final Context context, final long guideId) {
        // The key is the guide id and a suffix, for example "42:last_time_version_checked" for
        // guide 42.
        SharedPreferencesUtil.setPreference(context, String.format("%s:%s", guideId, "last_time_version_checked"), System.currentTimeMillis(), SharedPreferencesUtil.PREF_TYPE.LONG);
    }

    /**
     * Gets the last time we checked version for this guide
     * @param context Context
     * @param guideId Guide ID
     */
    public static long getLastTimeVersionChecked(final Context context, final long guideId) {
        return SharedPreferencesUtil.getLongPreference(context, String.format("%s:%s", guideId, "last_time_version_checked"));
    }

    /**
     * Remove the last time we checked version for this guide in SharedPrefs
     * @param context Context
     * @param guideId Guide ID
     */
    public static void removeLastTimeVersionChecked(final Context context, final long guideId) {
        SharedPreferencesUtil.unSetPreference(context, String.format("%s:%s", guideId, "last_time_version_checked"));
    }
}
