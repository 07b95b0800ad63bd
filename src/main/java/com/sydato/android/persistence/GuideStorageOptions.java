/*
 * Reads from the app's default shared preferences whether guide bundles go on the SD card; the
 * answer is false until that preference has been set.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Where guide bundles are kept: internal storage unless the preference asks for the SD card.
 */
public class GuideStorageOptions {

    private static final String KEY_GUIDES_ON_SD_CARD = "guides_saved_to_sd_card";

    private final Context context;

    public GuideStorageOptions(Context context) {
        this.context = context;
    }

    public boolean isGuidesSavedToSDCard() {
        // Read fresh on every call, so a change to the setting shows up without a new instance.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_GUIDES_ON_SD_CARD, false);
    }
}
