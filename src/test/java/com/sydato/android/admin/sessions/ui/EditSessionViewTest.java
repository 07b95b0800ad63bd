/*
 * A Robolectric test of the admin schedule screens for guide 101. It finds a session through
 * search and moves its start and end to tomorrow. It changes the session's description through a
 * result-returning editor and its location through a result-returning picker. It then checks that
 * the one request recorded by the server carries only the changed fields, and deletes another
 * session. launchForResult and returnResult hand results between screens the way the system would,
 * and returnTo resumes the list after a screen above it closes.
 */
package com.sydato.android.admin.sessions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.sydato.android.AppDriver;
import com.sydato.android.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class EditSessionViewTest {

    /**
     * Tomorrow is computed in this zone, so the picked date and the sent times agree with the
     * guide's calendar.
     */
    private static final DateTimeZone GUIDE_ZONE = DateTimeZone.forID("Europe/Berlin");

    @Test
    public void anAdminFindsEditsAndDeletesSessionsAndOnlyTheChangedFieldsAreSent() {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(101);
        AppDriver.tap(guide.findViewById(R.id.menuItems), AppDriver.app().getString(R.string.ADMIN_TOOLS));
        // Advances the main looper one second so delayed work from the menu tap runs before the
        // next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.tap(guide.findViewById(R.id.content), AppDriver.app().getString(R.string.SCHEDULE));
        Activity sessions = AppDriver.next(guide);
        AppDriver.idleUntil(() -> AppDriver.findText(sessions, "Lightning Talks") != null);
        // The TODAY header confirms the list grouped sessions by day.
        assertNotNull(AppDriver.findText(sessions, AppDriver.app().getString(R.string.TODAY)));

        shadowOf(sessions).clickMenuItem(R.id.search);
        ((TextView) sessions.findViewById(R.id.searchEditText)).setText("offline");
        // Advances the clock by one second so any delayed search on the typed text runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search must both hide the other session and keep the matching one.
        AppDriver.idleUntil(() -> AppDriver.findText(sessions, "Lightning Talks") == null
                && AppDriver.findText(sessions, "Building Offline-First Apps") != null);

        // Building Offline-First Apps (today 10:30-11:30, Room A) moves to tomorrow 11:00-12:00 on
        // the Main Stage, with a new description.
        Activity edit = open(sessions, "Building Offline-First Apps");
        // Waits for the loaded session's fields before any of them are changed.
        AppDriver.idleUntil(() -> AppDriver.findText(edit.findViewById(R.id.location), "Room A") != null);
        DateTime tomorrow = DateTime.now(GUIDE_ZONE).plusDays(1);
        // Both date-time views hold children with the same date and time ids. The start is set to
        // 11:00 and the end to 12:00, so start stays before end.
        for (int view : new int[]{R.id.startDateTimeView, R.id.endDateTimeView}) {
            edit.findViewById(view).findViewById(R.id.date).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, Joda's one-based.
            date.getDatePicker().updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
            confirm(date);
            edit.findViewById(view).findViewById(R.id.time).performClick();
            AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TimePicker) time.findViewById(R.id.timePicker)).setHour(view == R.id.startDateTimeView ? 11 : 12);
            ((TimePicker) time.findViewById(R.id.timePicker)).setMinute(0);
            confirm(time);
        }

        edit.findViewById(R.id.descriptionContainer).performClick();
        // The description tap first asks for confirmation, and only then starts the editor.
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        Activity description = launchForResult(edit);
        ((TextView) description.findViewById(R.id.editText)).setText("Sync, caches and conflicts.");
        shadowOf(description).clickMenuItem(R.id.adminAction);
        returnResult(description, edit);

        edit.findViewById(R.id.location).performClick();
        Activity locations = launchForResult(edit);
        AppDriver.idleUntil(() -> AppDriver.findText(locations.findViewById(R.id.recyclerView), "Main Stage") != null);
        AppDriver.tap(locations.findViewById(R.id.recyclerView), "Main Stage");
        returnResult(locations, edit);

        shadowOf(edit).clickMenuItem(R.id.adminAction);
        AppDriver.idleUntil(edit::isFinishing);
        List<JsonObject> sent = AppDriver.server().records("session-edit");
        // Exactly one edit request must reach the server.
        assertEquals(1, sent.size());
        // The TreeSet sorts the keys, so the string comparison does not depend on JSON order.
        Set<String> fields = new TreeSet<>(sent.get(0).keySet());
        // time is removed before comparing; what remains must be exactly the four changed fields,
        // with nothing for unchanged ones.
        fields.remove("time");
        assertEquals("[description_html, end_time, locations, start_time]", fields.toString());
        // Comparing milliseconds ignores how the sent string writes its zone offset.
        assertEquals(tomorrow.withTime(11, 0, 0, 0).getMillis(), DateTime.parse(sent.get(0).get("start_time").getAsString()).getMillis());
        assertEquals(tomorrow.withTime(12, 0, 0, 0).getMillis(), DateTime.parse(sent.get(0).get("end_time").getAsString()).getMillis());
        // The picked location is sent as a one-element id array.
        assertEquals("[1101]", sent.get(0).get("locations").toString());

        // Back from the search, the list loses a deleted session.
        sessions.onBackPressed();
        returnTo(sessions);
        AppDriver.idleUntil(() -> AppDriver.findText(sessions, "Lightning Talks") != null);
        Activity delete = open(sessions, "Lightning Talks");
        delete.findViewById(R.id.cancelSession).performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // The delete is confirmed before the screen finishes.
        AppDriver.idleUntil(delete::isFinishing);
        returnTo(sessions);
        AppDriver.idleUntil(() -> AppDriver.findText(sessions, "Lightning Talks") == null
                && AppDriver.findText(sessions, "Opening Keynote: Tides of Change") != null);
    }

    private static Activity open(Activity list, String title) {
        AppDriver.tap(list.getWindow().getDecorView(), title);
        return AppDriver.next(list);
    }

    /**
     * This overload takes the platform dialog class, which is what DatePickerDialog extends.
     */
    private static void confirm(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * This overload takes the support-library dialog used for the time picker.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static Activity launchForResult(Activity from) {
        // Peeking leaves the record of the started activity in place; returnResult consumes it
        // later to deliver the result.
        return AppDriver.launch(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** Hands the result of the closing screen to the one that started it, as the system does. */
    private static void returnResult(Activity closing, Activity caller) {
        AppDriver.idleUntil(closing::isFinishing);
        // Consumes the record that launchForResult only peeked at.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Intent data = shadowOf(closing).getResultIntent();
        // receiveResult matches the intent to the request code the caller used, so the caller's
        // result handler gets the right code with the closing screen's result code and data.
        shadowOf(caller).receiveResult(started.intent, shadowOf(closing).getResultCode(), data);
        AppDriver.settle();
    }

    private static void returnTo(Activity under) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(under);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(under);
    }
}
