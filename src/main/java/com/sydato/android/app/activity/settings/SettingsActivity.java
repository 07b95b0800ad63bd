/*
 * Builds a preference screen in code, with one editable text field per host key, each prefilled
 * with the value Settings currently returns. A saved edit is stored under the same key, so the
 * Settings getters return it from then on. The API host also updates RestClient.BASE_URL_DEFAULT
 * immediately.
 */
package com.sydato.android.app.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sydato.android.rest.RestClient;

/**
 * Debug settings: the hosts the app talks to, kept where Settings reads them.
 */
public class SettingsActivity extends PreferenceActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built in code, not from XML, and holds one entry per host.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.addPreference(makeHostPreference(Settings.API_HOST, Settings.getAPIHost(this)));
        screen.addPreference(makeHostPreference(Settings.STATIC_HOST, Settings.getStaticHost(this)));
        screen.addPreference(makeHostPreference(Settings.METRICS_HOST, Settings.getMetricsHost(this)));
        screen.addPreference(makeHostPreference(Settings.BUILDER_HOST, Settings.getBuilderHost(this)));
        screen.addPreference(makeHostPreference(Settings.BUNDLES_HOST, Settings.getBundlesHost(this)));
        screen.addPreference(makeHostPreference(Settings.TWITTER_HOST, Settings.getTwitterHost(this)));
        screen.addPreference(makeHostPreference(Settings.GOOGLE_LOGIN_HOST, Settings.getGoogleLoginHost(this)));
        setPreferenceScreen(screen);
    }

    private EditTextPreference makeHostPreference(String key, String host) {
        EditTextPreference preference = new EditTextPreference(this);
        preference.setKey(key);
        // The raw key, such as "apiHost", doubles as the title.
        preference.setTitle(key);
        preference.setText(host);
        preference.setSummary(host);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The summary follows the new value, so the list always shows the host in use.
                preference.setSummary((String) newValue);
                // The REST client keeps the API host it was given at start-up.
                if (Settings.API_HOST.equals(preference.getKey())) {
                    // A slash is appended: a host value h becomes h + "/". The other hosts are
                    // read from preferences on every Settings call, so they need no step like
                    // this.
                    RestClient.BASE_URL_DEFAULT = newValue + "/";
                }
                // Returning true lets the preference store the new value.
                return true;
            }
        });
        return preference;
    }
}
