/*
 * Supplies the common request headers and a per-install identifier. The headers map is built once
 * per process and applied to OkHttp request builders, support_retrofit request facades,
 * URLConnections and Bundles. The identifier is a random UUID saved in the "UID" preferences file
 * on first use and restored from there afterwards, and its hash string is stored alongside.
 */
package com.sydato.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import support_retrofit.RequestInterceptor;

public class ApiUtils {

    private static final String KEY_UID = "UID";
    private static final String KEY_UID_HASH = "UIDhash";
    private static final String PREFS_NAME = "UID";
    private static final String PREVIEW_POSTFIX = "_preview";

    /**
     * Both are set together, either from preferences or from a fresh UUID, and then kept in
     * memory.
     */
    private static String _UUID;
    private static String _UUIDHash;

    private static Map<String, String> headers;

    private ApiUtils() {
    }

    /**
     * Applies the common headers to the connection, then reads the whole response body into a
     * string.
     */
    public static String get(String url, Context context) throws IOException {
        URL urlUrl = new URL(url);
        URLConnection con = urlUrl.openConnection();
        setHeaders(con, context);
        InputStream is = con.getInputStream();
        return IOUtils.toString(is);
    }

    public static String getUUID(Context context) {
        createUUIDIfNecessary(context);
        return _UUID;
    }

    public static String getUUIDHash(Context context) {
        createUUIDIfNecessary(context);
        return _UUIDHash;
    }

    /**
     * Only _UUID is checked, because restoreUUID and makeUUID each set both values at once.
     */
    private static void createUUIDIfNecessary(Context context) {
        if (_UUID == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (preferences.contains(KEY_UID)) {
                restoreUUID(preferences);
            } else {
                makeUUID(preferences);
            }
        }
    }

    private static void restoreUUID(SharedPreferences preferences) {
        _UUID = preferences.getString(KEY_UID, null);
        _UUIDHash = preferences.getString(KEY_UID_HASH, null);
    }

    /**
     * The hash is String.hashCode in decimal, a signed int that can be negative; for "ab" it is
     * 97*31+98, giving "3105". commit writes synchronously, so the UUID is saved before any
     * request uses it.
     */
    private static void makeUUID(SharedPreferences preferences) {
        _UUID = UUID.randomUUID().toString();
        _UUIDHash = String.valueOf(_UUID.hashCode());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_UID, _UUID);
        editor.putString(KEY_UID_HASH, _UUIDHash);
        editor.commit();
    }


    /**
     * A null id gives false; any id ending in "_preview" gives true.
     */
    public static boolean isPreview(String appId) {
        if (appId == null) return false;
        return appId.endsWith(PREVIEW_POSTFIX);
    }


    /**
     * Copies every header into a Bundle under the same key.
     */
    public static Bundle makeGuidebookHeadersBundle(Context context) {
        Bundle result = new Bundle();

        for (String key : getHeaders(context).keySet()) {
            result.putString(key, getHeaders(context).get(key));
        }

        return result;
    }

    /**
     * Adds every header to the builder and returns the built request; addHeader appends, so a
     * header the request already had ends up with two values.
     */
    public static Request setHeaders(Request.Builder builder, Context context) {

        for (String key : getHeaders(context).keySet()) {
            builder.addHeader(key, getHeaders(context).get(key));
        }

        return builder.build();
    }

    public static void setHeaders(RequestInterceptor.RequestFacade request, Context context) {

        for (String key : getHeaders(context).keySet()) {
            request.addHeader(key, getHeaders(context).get(key));
        }
    }

    public static void setHeaders(URLConnection con, Context context) {
        for (String key : getHeaders(context).keySet()) {
            con.setRequestProperty(key, getHeaders(context).get(key));
        }
    }

    /**
     * The first call fixes the map for the whole process; values derived from later contexts are
     * never used.
     */
    public static Map<String, String> getHeaders(Context context) {
        if (headers == null) {
            makeGuidebookHeaders(context);
        }
        return headers;
    }

    /**
     * The UID headers carry the persistent identifier and its hash, Connection: close asks the
     * server to close after each response, and the app id and version code come from resources.
     */
    private static void makeGuidebookHeaders(Context context) {
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", "en-us");
        headers.put("User-Agent", makeUserAgent(context));
        headers.put("X-GB-UID", getUUID(context));
        headers.put("X-GB-SUID", getUUIDHash(context));
        headers.put("Connection", "close");
        headers.put("x-gb-appid", context.getString(R.string.app_id));
        headers.put("GBVersionCode", String.valueOf(context.getResources().getInteger(R.integer.gb_version)));
    }

    /**
     * Joins the version name, the gb_version code, the device model, the Android release and the
     * default locale. For example, version name 2.3 with code 7 gives a prefix ending in "/2.3_7
     * (".
     */
    public static String makeUserAgent(final Context context) {
        return new StringBuilder()
                .append("Guidebook/")
                .append(Build.getPackageInfo(context).versionName)
                .append("_")
                .append(context.getResources().getInteger(R.integer.gb_version))
                .append(" (")
                .append(android.os.Build.MODEL)
                .append("; Android ")
                .append(android.os.Build.VERSION.RELEASE)
                .append("; ")
                .append(Locale.getDefault().toString())
                .append(")").toString();
    }
}
