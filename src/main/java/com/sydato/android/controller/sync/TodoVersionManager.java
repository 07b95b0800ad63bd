package com.sydato.android.controller.sync;

import android.content.Context;

/**
 * The versions up to which to-do lists were last synced up and down, kept in preferences.
 */
public class TodoVersionManager {

    public static final String PREFERENCES = "todo_versions";
    public static final String LAST_SYNCED_UP = "last_synced_up";
    public static final String LAST_SYNCED_DOWN = "last_synced_down";

    public void clearLastSyncedUp(Context context) {
        // apply() writes to disk asynchronously: the removal is visible to readers in this process
        // at once but may not be on disk yet.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(LAST_SYNCED_UP).apply();
    }

    public void clearLastSyncedDown(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(LAST_SYNCED_DOWN).apply();
    }
}
