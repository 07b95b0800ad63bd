package com.sydato.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feature.schedule.adhoc.CreateAdHocEventActivity;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ScheduleContainerFragmentTest {

    /**
     * J12: the schedule by day with My Schedule synced down, a conflict shown, a session added
     * with a reminder and removed (synced up), the track filter, then My Schedule with the
     * connections attending and a personal event.
     */
    @Test
    public void scheduleAndMySchedule() {
        // Keeps the application so ScheduleUtil can read the local My Schedule state.
        Application app = AppDriver.app();
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);
        // The guide link opens the full schedule by day.
        Activity schedule = AppDriver.open("gb://guide/101/schedule");
        // Waits until the two sessions already in the user's My Schedule on the server have synced
        // down to the device.
        AppDriver.idleUntil(() -> ScheduleUtil.isAddedToMySchedule(app, 1001) && ScheduleUtil.isAddedToMySchedule(app, 1002));

        // This session overlaps one already in My Schedule, so the tap opens a conflict dialog
        // instead of adding it.
        tapAdd(schedule, "Lightning Talks");
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(conflict instanceof ScheduleConflictDialog);
        assertNotNull(AppDriver.findText(conflict.getWindow().getDecorView(), "Building Offline-First Apps"));
        // The negative button backs out, so the session checked below as 1009 stays out of My
        // Schedule.
        conflict.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertFalse(ScheduleUtil.isAddedToMySchedule(app, 1009));

        // Shows the schedule's day page at index 2.
        AppDriver.showDay(schedule, 2);
        tapAdd(schedule, "Closing Panel");
        // Choosing a reminder in the dialog adds the session with that reminder.
        AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1 hour before").performClick();
        AppDriver.idleUntil(() -> serverItem(1008) != null);
        // The reminder is held on the server in milliseconds before the start: one hour is 60 × 60
        // × 1000 = 3600000.
        assertEquals(3600000, serverItem(1008).get("prior").getAsLong());
        // A second tap on the same session removes it from My Schedule.
        tapAdd(schedule, "Closing Panel");
        assertFalse(ScheduleUtil.isAddedToMySchedule(app, 1008));
        // The server keeps the removed item and marks it hidden rather than deleting it, so
        // serverItem still finds it.
        AppDriver.idleUntil(() -> serverItem(1008).get("hidden").getAsBoolean());

        shadowOf(schedule).clickMenuItem(R.id.track_filter);
        AppDriver.settle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((View) AppDriver.findText(filter.getWindow().getDecorView(), "Cloud").getParent()).performClick();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With only the Cloud track chosen, a Cloud session stays and a session from another track
        // drops out.
        AppDriver.idleUntil(() -> AppDriver.scheduleTitles(schedule).contains("Closing Panel") && !AppDriver.scheduleTitles(schedule).contains("Mentor Office Hours"));

        // filterMode=has_alert opens the My Schedule view.
        Activity mySchedule = AppDriver.open("gb://guide/101/schedule?filterMode=has_alert");
        // Lena, Tomas's connection, has the keynote in her schedule
        AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.scheduleRow(mySchedule, "Opening Keynote: Tides of Change")).contains("\n1\n"));
        mySchedule.findViewById(R.id.myScheduleFab).performClick();
        Activity event = AppDriver.next(mySchedule);
        assertTrue(event instanceof CreateAdHocEventActivity);
        ((EditText) event.findViewById(R.id.title)).setText("Ferry home");
        shadowOf(event).clickMenuItem(R.id.save_button);
        // Saving the new event finishes the creation screen and returns to My Schedule.
        assertTrue(event.isFinishing());
        assertNotNull(AppDriver.scheduleRow(mySchedule, "Ferry home"));
    }

    /**
     * The rules of adding a limited session from the schedule: a session that filled up since
     * the guide was downloaded offers its waitlist, one whose registration has not opened says
     * when it opens, and the server's conflicts are shown before going on.
     */
    @Test
    public void limitedSessions() {
        Application app = AppDriver.app();
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);
        Activity schedule = AppDriver.open("gb://guide/101/schedule");
        AppDriver.showDay(schedule, 1);
        // Fills the limited session on the server after the guide was downloaded, so the local
        // copy still thinks seats are free.
        registerElsewhere("jun@example.com", "jun-pass4", 1003);
        tapAdd(schedule, "Hands-on: Container Basics");
        // The waitlist offer comes from the server's answer, so the test waits for it rather than
        // asserting right away.
        AppDriver.idleUntil(() -> AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Join the waitlist?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> ScheduleUtil.isOnWaitlist(app, 1003));

        tapAdd(schedule, "Design Sprint Workshop");
        // This session overlaps the waitlisted one, and the server's conflict dialog appears
        // before the add goes through.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ScheduleConflictDialog);
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.findText(conflict.getWindow().getDecorView(), "Hands-on: Container Basics"));
        // The positive button reads Continue, and pressing it adds the session to the waitlist as
        // well.
        assertEquals("Continue", ((android.widget.Button) conflict.getButton(DialogInterface.BUTTON_POSITIVE)).getText().toString());
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> ScheduleUtil.isOnWaitlist(app, 1004));

        AppDriver.showDay(schedule, 2);
        tapAdd(schedule, "Mentor Office Hours");
        String notOpen = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog for a session whose registration has not opened states the opening time, and
        // the session is not added.
        assertTrue(notOpen, notOpen.contains("8:00 AM"));
        assertFalse(ScheduleUtil.isAddedToMySchedule(app, 1005));
    }

    /**
     * A personal event added on an earlier day while My Schedule is open: the selected day's page
     * still lists that day's sessions, and the new day's page lists the event.
     */
    @Test
    public void myScheduleDayAdded() {
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);
        // Opens My Schedule straight away and waits for its first page to show the user's
        // sessions.
        Activity mySchedule = AppDriver.open("gb://guide/101/schedule?filterMode=has_alert");
        AppDriver.idleUntil(() -> AppDriver.scheduleTitles(mySchedule).contains("Building Offline-First Apps"));

        mySchedule.findViewById(R.id.myScheduleFab).performClick();
        Activity event = AppDriver.next(mySchedule);
        ((EditText) event.findViewById(R.id.title)).setText("Harbor boat tour");
        event.findViewById(R.id.startDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is taken in the guide's time zone so "the day before" matches the guide's days.
        LocalDate dayBefore = LocalDate.now(DateTimeZone.forID("Europe/Berlin")).minusDays(1);
        // DatePicker months start at 0 while Joda's start at 1, hence the minus one: a March date
        // is set as month 2.
        picker.getDatePicker().updateDate(dayBefore.getYear(), dayBefore.getMonthOfYear() - 1, dayBefore.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        shadowOf(event).clickMenuItem(R.id.save_button);
        AppDriver.settle();

        ViewPager pager = mySchedule.findViewById(R.id.view_pager);
        // Adding a day before the selected one inserts a page in front, which moves the current
        // index up; the wait also lets the new page load its list.
        AppDriver.idleUntil(() -> pager.getCurrentItem() > 0 && !pageTitles(pager, pager.getCurrentItem() - 1).isEmpty());
        // The page that was shown stays on its own day's sessions rather than switching to the new
        // day.
        assertEquals(List.of("Opening Keynote: Tides of Change", "Building Offline-First Apps"), pageTitles(pager, pager.getCurrentItem()));
        assertEquals(List.of("Harbor boat tour"), pageTitles(pager, pager.getCurrentItem() - 1));
    }

    /** The track filter open while the schedule turns: its OK filters the new screen. */
    @Test
    public void trackFilterAfterTurning() {
        AppDriver.start();
        // Runs signed out, since the track filter does not need a session.
        AppDriver.download(101);
        // Queues the schedule's start through the link handler, and the next line builds that
        // started intent into a controllable activity.
        UriLauncher.launch("gb://guide/101/schedule", AppDriver.app());
        ActivityController<ScheduleActivity> schedule = Robolectric.buildActivity(ScheduleActivity.class, AppDriver.started()).setup();
        shadowOf(schedule.get()).clickMenuItem(R.id.track_filter);
        AppDriver.settle();
        // Recreates the activity while the filter dialog is open, as a rotation would.
        schedule.recreate();
        AppDriver.settle();
        // The latest dialog is the one restored on the new activity, so its OK must filter the new
        // screen.
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((View) AppDriver.findText(filter.getWindow().getDecorView(), "Cloud").getParent()).performClick();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.showDay(schedule.get(), 2);
        AppDriver.idleUntil(() -> AppDriver.scheduleTitles(schedule.get()).contains("Closing Panel") && !AppDriver.scheduleTitles(schedule.get()).contains("Mentor Office Hours"));
    }

    /**
     * On a device six hours behind the guide, the schedule's now position is the session that is
     * on in the guide at that moment.
     */
    @Test
    public void nowIsTheSameInstantWhateverTheDevicesTimeZone() {
        DateTimeZone guideZone = DateTimeZone.forID("Europe/Berlin");
        java.util.TimeZone deviceZone = java.util.TimeZone.getDefault();
        // Fixes the clock at 11:20 on today's date in the guide's zone; with the device set to New
        // York, six hours behind, the device clock reads 05:20 at that instant.
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(LocalDate.now(guideZone).toDateTime(new org.joda.time.LocalTime(11, 20), guideZone).getMillis());
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        try {
            AppDriver.start();
            AppDriver.download(101);
            Activity schedule = AppDriver.open("gb://guide/101/schedule");
            AppDriver.idleUntil(() -> AppDriver.scheduleTitles(schedule).contains("Building Offline-First Apps"));
            ViewPager pager = schedule.findViewById(R.id.view_pager);
            List<String> today = pageTitles(pager, pager.getCurrentItem());
            ScheduleCursorAdapter adapter = (ScheduleCursorAdapter) ((StickyListHeadersListView) ((Fragment) pager.getAdapter()
                    .instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.list)).getAdapter();
            // The adapter's now position, used as an index into the current page's titles, must
            // point at the session running at 11:20 guide time.
            assertEquals("Building Offline-First Apps", today.get(adapter.getNowPosition()));
        } finally {
            // Restores the real clock and both default zones, which are JVM-wide and would
            // otherwise leak into later tests.
            org.joda.time.DateTimeUtils.setCurrentMillisSystem();
            java.util.TimeZone.setDefault(deviceZone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(deviceZone));
        }
    }

    /** The titles the page at this position of a schedule's pager lists (none while it loads). */
    private static List<String> pageTitles(ViewPager pager, int position) {
        // instantiateItem hands back the pager's fragment for that position; its view is null
        // until the page is created.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        // With no view there is no adapter, and the loop below then yields an empty list.
        ScheduleCursorAdapter adapter = page == null ? null : (ScheduleCursorAdapter) ((StickyListHeadersListView) page.findViewById(R.id.list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).eventTitleString);
        }
        return titles;
    }

    /** The user's My Schedule item of the session as the server holds it, or null. */
    private static JsonObject serverItem(long sessionId) {
        // Lists all My Schedule items of the signed-in user, including hidden ones, with the app's
        // session token.
        JsonObject body = call("GET", "/ua/v2/my-schedule-items/", null, null, SessionState.getInstance(AppDriver.app()).getData());
        for (JsonElement item : body.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsLong() == sessionId) {
                return item.getAsJsonObject();
            }
        }
        // Null means the server has no item for the session yet, which the polling waits above
        // rely on.
        return null;
    }

    /** Another attendee signs in on their own phone and registers for the session. */
    private static void registerElsewhere(String email, String password, long sessionId) {
        // Email and password are encoded inside the credentials string, and the whole string is
        // encoded again as a form value, so an "@" becomes %40 and then %2540.
        String credentials = "email=" + encode(email) + "&password=" + encode(password);
        JsonObject login = call("POST", "/ua/v1/login/", "application/x-www-form-urlencoded",
                "provider=guidebook&credentials=" + encode(credentials), null);
        String token = login.getAsJsonObject("data").get("jwt").getAsString();
        // Registers with the other user's token, not the app's session.
        call("POST", "/service/v2/register-for-session/", "application/json", "{\"event_id\":" + sessionId + "}", token);
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always available, so the checked exception is only turned into a test
            // failure.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends one request to the app's server and parses the answer as a JSON object; the
     * Content-Type and body are sent only when a body is given, and the Authorization header only
     * when a value is given.
     */
    private static JsonObject call(String method, String path, String type, String body, String authorization) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().url() + path).openConnection();
            connection.setRequestMethod(method);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on an error status, which the catch below turns into a failed
            // test.
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the add button of the session's row. */
    private static void tapAdd(Activity schedule, String title) {
        // Clicks the row's add region rather than the row, which would open the session instead.
        AppDriver.scheduleRow(schedule, title).findViewById(R.id.myAlertImageClickRegion).performClick();
        AppDriver.settle();
    }
}
