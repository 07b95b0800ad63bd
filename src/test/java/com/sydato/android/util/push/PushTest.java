/*
 * Drives push messages through the whole app and checks what each one leads to. Each test starts
 * the app and downloads guide 101, and most also sign in first. They wait until the local server's
 * last push-subscription record lists the guides, then inject messages as RECEIVE broadcasts and
 * look at the result. They check schedule sync, notifications, a tapped notification opening its
 * target, and the in-guide alert badge. The helpers share only AppDriver's app and server.
 * subscribed() and notifications() are read-only views of them, and post() writes to the server as
 * the signed-in user.
 */
package com.sydato.android.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.HackyDrawerLayout;
import com.sydato.android.util.ScheduleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class PushTest {

    @Test
    public void theDeviceSubscribesAndPushesSyncNotifyAndOpenTheirTarget() throws IOException {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(101);
        // The record's guides print as a JSON array, so "[101]" means the last subscription named
        // guide 101 and nothing else.
        AppDriver.idleUntil(() -> subscribed().equals("[101]"));

        // My Schedule changed on another device: the push syncs it down.
        post("/ua/v2/my-schedule-items/", "{\"items\": [{\"id\": 1002, \"guide_id\": 101}]}");
        // The type 5 message makes the app sync My Schedule. The wait below ends once item 1002,
        // posted to the server just before, is marked as added on the device.
        push("type", "5", "gb_url", "gb://guide/101/schedule", "message", "Your schedule changed.", "display", "true");
        AppDriver.idleUntil(() -> ScheduleUtil.isAddedToMySchedule(AppDriver.app(), 1002));

        // In the background, a message arriving twice is shown once; tapped, it opens its target.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(guide);
        // The same message is sent twice. The count of notifications with its text must still be
        // one, so the repeat is not shown a second time.
        for (int i = 0; i < 2; i++) {
            push("type", "1", "gb_url", "gb://guide/101/event/1001", "message", "The keynote starts at 9:30.", "display", "true");
        }
        // Filtering by exact text keeps any other posted notification out of the count.
        List<Notification> keynote = notifications().stream()
                .filter(n -> "The keynote starts at 9:30.".equals(n.extras.getString(Notification.EXTRA_TEXT)))
                .collect(Collectors.toList());
        assertEquals(1, keynote.size());
        assertEquals("Harbor Tech Summit", keynote.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Firing the notification's saved content intent starts a helper that finishes at once.
        // AppDriver.next gives the activity it started in its place, which is the event's details
        // screen.
        Activity helper = AppDriver.launch(shadowOf(keynote.get(0).contentIntent).getSavedIntent());
        assertTrue(helper.isFinishing());
        Activity session = AppDriver.next(helper);
        assertEquals(EventDetailsActivity.class, session.getClass());
        assertTrue(AppDriver.findText(session, "Opening Keynote: Tides of Change").isShown());
    }

    @Test
    public void aNotificationCentrePushInTheForegroundRaisesTheCountAndAnOptedOutGuideIsUnsubscribed() {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(101);
        // Type code 8 nests its fields as JSON strings in the data, notification and
        // notification_metadata extras, unlike the flat fields of types 1 and 5.
        push("type_code", "8", "data", "{\"guide_id\": 101, \"gb_url\": \"gb://guide/101/feed\"}",
                "notification", "{\"body\": \"Lena liked your post.\"}", "notification_metadata", "{\"display\": true}");
        // With the guide in the foreground, the push raises the badge count to one and posts no
        // system notification.
        TextView alerts = guide.findViewById(R.id.alertInGuideView);
        assertTrue(alerts.isShown());
        assertEquals(AppDriver.app().getString(R.string.ALERT_NEW, 1), alerts.getText().toString());
        assertTrue(notifications().isEmpty());

        // The guide must be recorded as subscribed before the opt-out. Only then can the later
        // "[]" be the server's answer to the menu tap.
        AppDriver.idleUntil(() -> subscribed().equals("[101]"));
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        // The drawer is opened without animation, and settle() lets it finish before the header's
        // menu button is clicked.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        guide.findViewById(R.id.headerMenuButton).performClick();
        // The menu is a PopupWindow, so it is found through the application shadow, which tracks
        // the latest one shown.
        PopupWindow menu = shadowOf(AppDriver.app()).getLatestPopupWindow();
        View row = AppDriver.findText(menu.getContentView(), AppDriver.app().getString(R.string.GUIDE_PUSH_MESSAGES));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Opting out sends a new subscription with an empty guide list.
        AppDriver.idleUntil(() -> subscribed().equals("[]"));
    }

    @Test
    public void aMessageWhoseTextStartsWithABraceIsShown() {
        // In the background, a message like "{Room A} ..." is shown.
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(guide);
        push("type", "1", "gb_url", "gb://guide/101/event/1001", "message", "{Room A} The keynote starts at 9:30.", "display", "true");
        // The notification is counted by exact text, so the leading brace must reach it unchanged.
        assertEquals(1, notifications().stream()
                .filter(n -> "{Room A} The keynote starts at 9:30.".equals(n.extras.getString(Notification.EXTRA_TEXT))).count());
    }

    @Test
    public void aNotificationCentrePushWithNoOneSignedInIsShown() {
        // Signed out, a notification-centre push is shown as a notification.
        AppDriver.start();
        AppDriver.download(101);
        // The guide is not paused here, just as in the signed-in test, yet with no one signed in
        // the same push becomes a system notification.
        push("type_code", "8", "data", "{\"guide_id\": 101, \"gb_url\": \"gb://guide/101/feed\"}",
                "notification", "{\"body\": \"Lena liked your post.\"}", "notification_metadata", "{\"display\": true}");
        assertEquals(1, notifications().size());
    }

    /** A message as the push service hands it to the app: a broadcast with its fields as extras. */
    private static void push(String... fields) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Fields come as key, value pairs. An odd count runs past the array's end on the last key.
        for (int i = 0; i < fields.length; i += 2) {
            message.putExtra(fields[i], fields[i + 1]);
        }
        // The push service holds its send permission, which the app's receiver asks of a sender.
        shadowOf(AppDriver.app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        // settle() runs the receiver's work before returning, so callers can assert right after
        // push().
        AppDriver.app().sendBroadcast(message);
        AppDriver.settle();
    }

    /** The guides of the device's last subscription with the server. */
    private static String subscribed() {
        List<JsonObject> subscriptions = AppDriver.server().records("push-subscription");
        // The last record is the current subscription. With no record yet this gives "", which
        // matches no wait's target, so the waits keep polling.
        return subscriptions.isEmpty() ? "" : subscriptions.get(subscriptions.size() - 1).get("guides").toString();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** A change the signed-in user makes on another device. */
    private static void post(String path, String json) throws IOException {
        // The session's authorization value is reused, so the server counts the change as the
        // signed-in user's. A non-2xx answer fails the test, and try-with-resources closes the
        // response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(AppDriver.server().url() + path)
                .header("Authorization", SessionState.getInstance(AppDriver.app()).getData())
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build()).execute()) {
            assertTrue(response.isSuccessful());
        }
    }
}
