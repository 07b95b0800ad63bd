/*
 * Turns the extras of the intent that started it into one app link, hands that link to
 * UriLauncher, and then finishes at once, so it shows no screen of its own. The link is read from
 * the first of these that is present: a current-format notification, a legacy one, or a plain
 * string under "stringuri". A missing or empty link falls back to a link built from the guide id.
 * When the intent is flagged as launched from a notification, an analytics event carrying the
 * guide id is sent before the link is opened.
 */
package com.sydato.android.util.push;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.push.model.PushNotification;
import com.sydato.android.util.push.model.PushNotificationLegacy;

/**
 * Opened by a tapped push notification: opens the link the message carries (its guide when it
 * has no link, the app's first screen when it has neither) and closes.
 */
public class PushMessageHelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent with no extras is read as an empty bundle, which leads to the bare fallback
        // link below.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String uri = null;
        // This value is kept only when no notification supplies a guide id. A current-format
        // notification without data leaves it as read here.
        int guideId = extras.getInt("guideId", 0);

        if (extras.containsKey("push_notification")) {
            PushNotification pushNotification = extras.getParcelable("push_notification");
            if (pushNotification.getData() != null) {
                uri = pushNotification.getData().getGbUrl();
                guideId = pushNotification.getData().getGuideId();
            }
        } else if (extras.containsKey("push_notification_legacy")) {
            PushNotificationLegacy pushNotificationLegacy = extras.getParcelable("push_notification_legacy");
            uri = pushNotificationLegacy.getGbUrl();
            guideId = pushNotificationLegacy.getGuideId();
        } else {
            uri = extras.getString("stringuri");
        }

        if (TextUtils.isEmpty(uri)) {
            uri = guideId != 0 ? "gb://guide/" + guideId : "gb://";
        }

        if (extras.getBoolean("PushNotificationLaunched", false)) {
            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                    .setEvent(AnalyticsTrackerUtil.EVENT_NAME_PUSH_NOTIFICATION_LAUNCHED)
                    .addProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_GUIDE_ID, guideId)
                    .build());
        }

        // A link no screen of this app version handles opens nothing; the notification is used up.
        try {
            UriLauncher.launch(uri, this);
        } catch (UriLauncher.LauncherNotFoundException e) {
            Crashlytics.logException(e);
        }

        finish();
    }
}
