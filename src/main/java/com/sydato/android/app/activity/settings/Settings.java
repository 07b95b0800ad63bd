/*
 * Static lookups. Each host getter reads its key from the default SharedPreferences and uses its
 * fixed default only while that key has never been stored. SettingsActivity writes the same keys.
 * The language table is filled once, when the class loads.
 */
package com.sydato.android.app.activity.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The hosts the app talks to and the language table. The hosts are debug settings kept in the
 * default preferences, where SettingsActivity changes them; each falls back to its named host.
 */
public class Settings {

    /**
     * Each key is also the preference key and the title shown in SettingsActivity.
     */
    public static final String API_HOST = "apiHost";
    public static final String STATIC_HOST = "staticHost";
    public static final String METRICS_HOST = "metricsHost";
    public static final String BUILDER_HOST = "builderHost";
    public static final String BUNDLES_HOST = "bundlesHost";
    public static final String TWITTER_HOST = "twitterHost";
    public static final String GOOGLE_LOGIN_HOST = "googleLoginHost";

    /**
     * The API, static and metrics hosts all fall back to this one value.
     */
    private static final String DEFAULT_HOST = "https://builder.sydato.com";

    /**
     * An immutable pair; instances are created only for the table below.
     */
    public static class Language {
        public final String languageCode;
        public final String countryCode;

        private Language(String languageCode, String countryCode) {
            this.languageCode = languageCode;
            this.countryCode = countryCode;
        }
    }

    /**
     * Language display names, as stored in the "locale" preferences, mapped to their BCP 47 parts.
     */
    public static final Map<String, Language> bcp47Map = new HashMap<>();

    static {
        // Lookups must match these names exactly; any other name, such as "French", gives null.
        bcp47Map.put("English", new Language("en", "US"));
        bcp47Map.put("Korean", new Language("ko", "KR"));
        bcp47Map.put("Japanese", new Language("ja", "JP"));
        bcp47Map.put("Chinese Simplified", new Language("zh", "CN"));
    }

    public static String getAPIHost(Context context) {
        return getHost(context, API_HOST, DEFAULT_HOST);
    }

    public static String getStaticHost(Context context) {
        return getHost(context, STATIC_HOST, DEFAULT_HOST);
    }

    public static String getMetricsHost(Context context) {
        return getHost(context, METRICS_HOST, DEFAULT_HOST);
    }

    public static String getBuilderHost(Context context) {
        return getHost(context, BUILDER_HOST, "https://builder.example");
    }

    public static String getBundlesHost(Context context) {
        return getHost(context, BUNDLES_HOST, "https://bundles.example");
    }

    /** Twitter's REST API and its OAuth pages. */
    public static String getTwitterHost(Context context) {
        // The default is the Twitter API host, used for both the REST calls and the OAuth pages.
        return getHost(context, TWITTER_HOST, "https://api.twitter.com");
    }

    public static String getGoogleLoginHost(Context context) {
        return getHost(context, GOOGLE_LOGIN_HOST, "https://accounts.google.com");
    }

    private static String getHost(Context context, String key, String defaultHost) {
        // Once SettingsActivity saves an edit, the saved value wins over the default on every
        // later call.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultHost);
    }
}
