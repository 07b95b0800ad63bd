/*
 * Stores one integer setup state for the external schedule sync in a private preferences file of
 * its own; every instance reads and writes the same key, so the value is shared app-wide and
 * defaults to 0.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Setup state of the external schedule sync: 0 not set up, 1 syncing, 2 set up, 3 authorizing.
 */
public class MysSessionState {

    private static final String PREFERENCES = "mys_session_state";
    private static final String KEY_SETUP_STATE = "setup_state";

    private final SharedPreferences preferences;

    public MysSessionState(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getSetupState() {
        return preferences.getInt(KEY_SETUP_STATE, 0);
    }

    public void setSetupState(int setupState) {
        // commit() writes synchronously before returning, so a read right after sees the new
        // state.
        preferences.edit().putInt(KEY_SETUP_STATE, setupState).commit();
    }

    /**
     * The broadcast key that tells listeners the setup state of this guide changed.
     */
    public static String makeChangeEventKey(int guideId) {
        // For guide 12 the key is "MYS_SESSION_STATE:12".
        return "MYS_SESSION_STATE:" + guideId;
    }
}
