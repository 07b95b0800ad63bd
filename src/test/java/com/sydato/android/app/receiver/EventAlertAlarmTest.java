/*
 * Follows a session reminder from setting it to its notification, through a reboot and to
 * sign-out. The Closing Panel's start, two days from now at 16:30 Berlin time, is the base all
 * alarm times are checked against. Adding the session with a reminder schedules one alarm.
 * Changing the reminder replaces that alarm rather than adding one. Broadcasting the alarm's saved
 * intent posts a notification that opens the session. A boot broadcast sets the cancelled alarm
 * again, and signing out leaves none. A second test shows that a personal event's reminder falling
 * before now is not set. pick chooses an entry in the latest reminder sheet, settling before and
 * after.
 */
package com.sydato.android.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.action.SessionActionView;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventAlertAlarmTest {

    /**
     * J14: a session added with a reminder and the reminder changed on its page; the alarm's
     * notification opens the session; the alarms are set again after a reboot and cancelled on
     * sign-out.
     */
    @Test
    public void reminders() {
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);
        AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        // The session starts two days from now at 16:30 Berlin time. So "1 hour before" is start -
        // 3600000 and "1 day before" is start - 86400000.
        long start = LocalDateTime.now(DateTimeZone.forID("Europe/Berlin")).plusDays(2).withTime(16, 30, 0, 0)
                .toDateTime(DateTimeZone.forID("Europe/Berlin")).getMillis();

        Activity panel = AppDriver.open("gb://guide/101/event/1008");
        // The reminder row is the parent of the alarm view; it stays hidden until the session is
        // in My Schedule.
        View alarmView = (View) panel.findViewById(R.id.alarm).getParent();
        assertEquals(View.GONE, alarmView.getVisibility());
        View add = AppDriver.findText(panel, "Add to My Schedule");
        // The matched view is the label; the loop climbs to the enclosing SessionActionView, which
        // takes the click.
        while (!(add instanceof SessionActionView)) {
            add = (View) add.getParent();
        }
        add.performClick();
        pick("1 hour before");
        assertEquals(View.VISIBLE, alarmView.getVisibility());
        assertEquals(start - 3600000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        alarmView.performClick();
        pick("1 day before");
        assertNotNull(AppDriver.findText(panel, "1 day before"));
        // Changing the reminder must replace the alarm, so exactly one stays scheduled, now a day
        // ahead.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(start - 86400000, alarm.triggerAtTime);

        // Sending the PendingIntent's saved intent stands in for the alarm going off.
        AppDriver.app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        AppDriver.settle();
        NotificationManager notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Closing Panel", notification.extras.getString(Notification.EXTRA_TEXT));
        // Launching the notification's content intent must open the session's detail screen.
        Activity opened = AppDriver.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(opened instanceof EventDetailsActivity);
        assertNotNull(AppDriver.findText(opened, "Closing Panel"));

        // The alarm is cancelled before the boot broadcast, so the alarm found afterwards must
        // have been set again from stored reminders.
        alarms.cancel(alarm.operation);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppDriver.app().getPackageName()));
        AppDriver.settle();
        assertEquals(start - 86400000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        Activity settings = AppDriver.launch(new Intent(AppDriver.app(), EditSettingsActivity.class));
        // Signing out from settings must cancel all reminder alarms, as the null next alarm shows.
        settings.findViewById(R.id.logout).performClick();
        AppDriver.settle();
        assertFalse(AppDriver.signedIn());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /** A reminder that would go off before now is not set: an hour before an event starting within the hour. */
    @Test
    public void pastReminderNotSet() {
        AppDriver.start();
        AppDriver.download(101);
        AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        Activity mySchedule = AppDriver.open("gb://guide/101/schedule?filterMode=has_alert");
        mySchedule.findViewById(R.id.myScheduleFab).performClick();
        Activity editor = AppDriver.next(mySchedule);
        ((EditText) editor.findViewById(R.id.title)).setText("Call home");
        // The new event starts within the hour, so "1 hour before" is already past and no alarm is
        // scheduled.
        editor.findViewById(R.id.reminder).performClick();
        pick("1 hour before");
        shadowOf(editor).clickMenuItem(R.id.save_button);
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /** Picks the reminder in the reminder sheet shown last. */
    private static void pick(String reminder) {
        // The first settle lets the sheet appear before the entry is searched; the second lets the
        // choice take effect.
        AppDriver.settle();
        AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reminder).performClick();
        AppDriver.settle();
    }
}
