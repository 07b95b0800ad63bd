/*
 * Robolectric tests of the admin notification screens, signed in as an admin of guide 101 or 102.
 * openNotifications drives the app from start through sign-in, guide download and the admin menu
 * to the notifications list, and the tests work from there. open, confirm and saveAndReturn tap,
 * confirm and save the way a user would. returnTo then pauses and resumes the list under a
 * finished form, which Robolectric does not do on its own, so the list shows the server's changes.
 * idleUntilNoCallInFlight waits on HTTP worker threads started after a snapshot.
 */
package com.sydato.android.admin.notifications.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Set;

/**
 * h1500dp makes the window 1500dp tall, so lists lay out more of their rows at once than on a
 * phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class NotificationViewTest {

    @Test
    public void anAdminSchedulesEditsAndDeletesNotificationsAndReadsSentOnes() {
        Activity list = openNotifications("mira@example.com", "harbor-pass1", 101);
        // Six messages come in two pages: scheduled ones above the sent ones, each listed once.
        AppDriver.idleUntil(() -> AppDriver.findText(list, "Welcome aboard") != null);
        String shown = AppDriver.texts(list.getWindow().getDecorView());
        // In the concatenated texts, a scheduled title must come before the SENT header, and a
        // sent title after it.
        assertTrue(shown, shown.indexOf("Workshop reminder") < shown.indexOf(string(R.string.SENT)));
        assertTrue(shown, shown.indexOf(string(R.string.SENT)) < shown.indexOf("Room change"));
        // The first and last positions match only if the title appears once, so the second page
        // added no duplicate row.
        assertEquals(shown, shown.indexOf("Welcome aboard"), shown.lastIndexOf("Welcome aboard"));

        // A new notification, scheduled for tomorrow at 14:00 in the guide's time zone.
        list.findViewById(R.id.action).performClick();
        // The screen the tap started is taken as the create form.
        Activity create = AppDriver.next(list);
        ((TextView) create.findViewById(R.id.title)).setText("Lunch on the pier");
        ((TextView) create.findViewById(R.id.message)).setText("Food trucks from noon.");
        // Scheduling is switched on first; the tap on the time container then opens the date
        // dialog.
        create.findViewById(R.id.scheduleNotification).performClick();
        create.findViewById(R.id.sendNotificationTimeContainer).performClick();
        // Tomorrow is taken in the guide's zone, so the picked day matches the guide's calendar
        // even when the host's local date differs.
        DateTime tomorrow = DateTime.now(DateTimeZone.forID("Europe/Berlin")).plusDays(1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run 1 to 12 and DatePicker months run 0 to 11, hence the minus one: March is
        // 3 in Joda and 2 in the picker.
        date.getDatePicker().updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time dialog; settling lets it show before it is fetched as
        // the latest dialog.
        AppDriver.settle();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.timePicker)).setHour(14);
        ((TimePicker) time.findViewById(R.id.timePicker)).setMinute(0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Guide 101 is on the premium plan, so the push option shows.
        AppDriver.idleUntil(() -> create.findViewById(R.id.enablePushNotification).isShown());
        saveAndReturn(create, list);
        // Month, day and year are joined by literal slashes, then a 12-hour time, so 14:00 is
        // listed as 02:00PM.
        String scheduledAt = tomorrow.toString("MM'/'dd'/'yyyy") + " @ 02:00PM";
        AppDriver.idleUntil(() -> AppDriver.findText(list, "Lunch on the pier") != null);
        shown = AppDriver.texts(list.getWindow().getDecorView());
        // The time must follow the title on the very next line, which ties it to this row.
        assertTrue(shown, shown.contains("Lunch on the pier\n" + scheduledAt));
        assertTrue(shown, shown.indexOf("Lunch on the pier") < shown.indexOf(string(R.string.SENT)));

        // A scheduled one renamed, another deleted.
        Activity edit = open(list, "Workshop reminder");
        ((TextView) edit.findViewById(R.id.title)).setText("Workshop moved to Room A");
        saveAndReturn(edit, list);
        AppDriver.idleUntil(() -> AppDriver.findText(list, "Workshop moved to Room A") != null);
        Activity delete = open(list, "Thank you");
        delete.findViewById(R.id.delete).performClick();
        // The delete asks for confirmation before it is sent.
        confirm();
        returnTo(delete, list);
        AppDriver.idleUntil(() -> AppDriver.findText(list, "Thank you") == null);
        // The renamed notification no longer appears under its old title.
        assertTrue(AppDriver.findText(list, "Workshop reminder") == null);

        // A sent one opens read-only.
        Activity detail = open(list, "Room change");
        assertTrue(AppDriver.findText(detail, "Building Offline-First Apps moves to Room A.").isShown());
        // Only a sent notification has a sent time to show.
        assertFalse(((TextView) detail.findViewById(R.id.sentAtTime)).getText().toString().isEmpty());
    }

    @Test
    public void thePushOptionIsOfferedFromThePremiumPlanUp() {
        // Guide 102 is on the standard plan; its admin creates a notification.
        Activity list = openNotifications("tomas@example.com", "river-pass2", 102);
        // Threads alive before the tap are excluded, so only the new screen's calls are waited
        // for.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        list.findViewById(R.id.action).performClick();
        Activity create = AppDriver.next(list);
        idleUntilNoCallInFlight(earlier);
        // Checked after the plan's calls are handled, so a hidden option is not just a screen that
        // has not loaded yet.
        assertFalse(create.findViewById(R.id.enablePushNotification).isShown());
    }

    @Test
    public void aScheduledNotificationIsSavedAfterTheProcessWasRecreated() {
        // The admin edits a scheduled one after the app's process was recreated, so no guide is
        // held in memory.
        Activity list = openNotifications("mira@example.com", "harbor-pass1", 101);
        AppDriver.idleUntil(() -> AppDriver.findText(list, "Workshop reminder") != null);
        AppDriver.tap(list.getWindow().getDecorView(), "Workshop reminder");
        // Clearing the held guide after the tap means the edit form is created with no guide in
        // memory, as after a recreated process.
        Guide guide = GlobalsUtil.GUIDE;
        GlobalsUtil.GUIDE = null;
        try {
            Activity edit = AppDriver.next(list);
            ((TextView) edit.findViewById(R.id.title)).setText("Workshop moved to Room A");
            saveAndReturn(edit, list);
        } finally {
            // The guide is put back even if the edit fails, since the list under the form still
            // needs it.
            GlobalsUtil.GUIDE = guide;
        }
        AppDriver.idleUntil(() -> AppDriver.findText(list, "Workshop moved to Room A") != null);
    }

    private static Activity openNotifications(String email, String password, int guideId) {
        AppDriver.start();
        AppDriver.signIn(email, password);
        // The downloaded guide's screen holds both the menu and the content area tapped below.
        Activity guide = AppDriver.download(guideId);
        // The menu's row is tapped with the drawer closed: with it open, a guide without sponsors
        // never lets the main looper idle (SponsorController posts its next slot without delay).
        AppDriver.tap(guide.findViewById(R.id.menuItems), string(R.string.ADMIN_TOOLS));
        // Advances the main looper's clock by one second, so tasks posted with delays up to then
        // run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.tap(guide.findViewById(R.id.content), string(R.string.NOTIFICATIONS));
        return AppDriver.next(guide);
    }

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }

    private static Activity open(Activity list, String title) {
        AppDriver.tap(list.getWindow().getDecorView(), title);
        return AppDriver.next(list);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static void saveAndReturn(Activity form, Activity list) {
        // The form's toolbar item with id adminAction saves it; the form closes once the save is
        // done.
        shadowOf(form).clickMenuItem(R.id.adminAction);
        returnTo(form, list);
    }

    /** Waits for the screen to close, and resumes the one under it as the system does. */
    private static void returnTo(Activity closing, Activity under) {
        // The list is resumed only after the form finishes, the order in which the system would
        // bring it back.
        AppDriver.idleUntil(closing::isFinishing);
        // Pause then resume runs the list's lifecycle as on a device, so it picks up what the
        // server now holds.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(under);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(under);
    }

    /**
     * Waits until the requests of the screen just opened are answered and handled. Its API client
     * is new, so they run on threads that were not there before; calls that an earlier test left
     * on older threads are not waited for.
     */
    private static void idleUntilNoCallInFlight(Set<Thread> earlier) {
        // OkHttp names a call's worker thread after its URL, so a new thread with that prefix
        // means a call is still running.
        AppDriver.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !earlier.contains(thread) && thread.getName().startsWith("OkHttp http")));
        // Lets the main thread handle the answers that the finished calls posted.
        AppDriver.settle();
    }
}
