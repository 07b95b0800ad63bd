/*
 * Stores a push-notification switch for each guide and one user-connection switch in the "push"
 * shared preferences, and both default to enabled when unset. Changing a guide's switch saves it,
 * posts an Updated event on the default EventBus and asks Push to refresh.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.util.push.Push;

import de.greenrobot.event.EventBus;

public class PushPreferences {
    private final SharedPreferences preferences;
    private final Context context;

    private static final String USER_CONNECTION_PUSH_KEY = "user_connection_push";

    public PushPreferences(Context context) {
        this.preferences = context.getSharedPreferences("push", 0);
        this.context = context;
    }

    public void setPushEnabled(boolean enabled, int guideId) {
        // Returning early on an unchanged value avoids a redundant event and push refresh.
        if (isPushEnabled(guideId) == enabled) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getGuidePushKey(guideId), enabled);
        // commit() finishes writing before the event is posted and the refresh runs.
        editor.commit();

        Updated.post();
        Push.get(context).refresh();
    }

    public boolean isPushEnabled(int guideId) {
        return preferences.getBoolean(getGuidePushKey(guideId), true);
    }

    public boolean isConnectionPushEnabled() {
        return preferences.getBoolean(USER_CONNECTION_PUSH_KEY, true);
    }

    /**
     * For example, guide 42 maps to the key "push:42".
     */
    private String getGuidePushKey(int guideId) {
        return "push:" + guideId;
    }

    /**
     * Unlike setPushEnabled, this posts no Updated event and triggers no push refresh.
     */
    public void setUserConnectionPush(boolean isCheck) {
        preferences.edit()
                .putBoolean(USER_CONNECTION_PUSH_KEY, isCheck)
                .commit();
    }

    public static class Updated {
        public static void post() {
            EventBus.getDefault().post(new Updated());
        }
    }
}
