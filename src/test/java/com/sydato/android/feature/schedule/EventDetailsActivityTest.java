package com.sydato.android.feature.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.session.TracksDialog;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {

    /**
     * J13: a limited session's page opened from the schedule: register and unregister, join and
     * leave the waitlist of a full one; a session's discussion; a session's tracks.
     */
    @Test
    public void sessionPage() {
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);
        Activity schedule = AppDriver.open("gb://guide/101/schedule");
        // Day 1 holds the two sessions whose rows are tapped below.
        AppDriver.showDay(schedule, 1);

        Activity workshop = openRow(schedule, "Hands-on: Container Basics");
        // Session 1003 has one spot left, so registering fills it and the page then shows Full.
        shows(workshop, "1 spot left");
        AppDriver.findText(workshop, "Register Now").performClick();
        shows(workshop, "You're registered for this session");
        shows(workshop, "Full");
        // ScheduleUtil reads the stored registration for session 1003 directly, independent of
        // what the page shows.
        assertTrue(ScheduleUtil.isRegistered(AppDriver.app(), 1003));
        AppDriver.findText(workshop, "Unregister").performClick();
        // Unregistering asks for confirmation in a dialog titled "Unregister".
        confirm("Unregister");
        shows(workshop, "Register Now");
        assertFalse(ScheduleUtil.isAddedToMySchedule(AppDriver.app(), 1003));

        Activity sprint = openRow(schedule, "Design Sprint Workshop");
        // Session 1004 is already full, so its page offers the waitlist instead of registration.
        shows(sprint, "You're not on the waitlist");
        AppDriver.findText(sprint, "Join Waitlist").performClick();
        shows(sprint, "You're on the waitlist for this session");
        assertTrue(ScheduleUtil.isOnWaitlist(AppDriver.app(), 1004));
        // The page's leave button is labelled Unregister, while its dialog is titled Leave
        // Waitlist.
        AppDriver.findText(sprint, "Unregister").performClick();
        confirm("Leave Waitlist");
        shows(sprint, "Join Waitlist");
        assertFalse(ScheduleUtil.isAddedToMySchedule(AppDriver.app(), 1004));

        Activity keynote = AppDriver.open("gb://guide/101/event/1001");
        AppDriver.findText(keynote, "Discussion").performClick();
        // texts gathers all of the window's text, so the comment is found wherever the discussion
        // shows it.
        AppDriver.idleUntil(() -> AppDriver.texts(keynote.getWindow().getDecorView()).contains("Who else is going to the keynote?"));

        // TracksDialog has no caller in the app; it is shown on the session's page as one would
        TracksDialog.create(101, 1008).show(((FragmentActivity) keynote).getSupportFragmentManager(), "tracks");
        AppDriver.settle();
        ((View) AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mobile").getParent()).performClick();
        Activity track = AppDriver.next(keynote);
        assertTrue(track instanceof ScheduleActivity);
        AppDriver.showDay(track, 2);
        AppDriver.idleUntil(() -> AppDriver.scheduleTitles(track).contains("Mentor Office Hours"));
        // The track's schedule is filtered: on day 2 it shows one session and leaves out the
        // workshop.
        assertFalse(AppDriver.scheduleTitles(track).contains("Hands-on: Container Basics"));
    }

    /** A whole-day session shows its day alone; one of several days shows both days with times. */
    @Test
    public void datesFormatted() {
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);

        Activity allDay = AppDriver.open("gb://guide/101/event/1007");
        // Tomorrow is computed in the Europe/Berlin zone, the zone the expected day of session
        // 1007 is checked in.
        LocalDate tomorrow = LocalDate.now(DateTimeZone.forID("Europe/Berlin")).plusDays(1);
        assertEquals(DateTimeFormat.forPattern("EEEE").print(tomorrow), text(allDay, R.id.bold_left));
        assertEquals(DateTimeFormat.forPattern("MMMM d, yyyy").print(tomorrow), text(allDay, R.id.left));
        // A one-day session hides the right-hand bold field.
        assertEquals(View.GONE, allDay.findViewById(R.id.bold_right).getVisibility());

        // The has_alert filter shows My Schedule, whose button opens the editor for a personal
        // item.
        Activity mySchedule = AppDriver.open("gb://guide/101/schedule?filterMode=has_alert");
        mySchedule.findViewById(R.id.myScheduleFab).performClick();
        Activity editor = AppDriver.next(mySchedule);
        ((EditText) editor.findViewById(R.id.title)).setText("Harbor cruise");
        editor.findViewById(R.id.endDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker date = picker.getDatePicker();
        // DatePicker months run 0 to 11 and Joda-Time months run 1 to 12, hence the +1 here and
        // the -1 below. For example, a picker on month index 2, day 31 gives March 31; one day
        // later is April 1, written back as month index 3, day 1.
        LocalDate end = new LocalDate(date.getYear(), date.getMonth() + 1, date.getDayOfMonth()).plusDays(1);
        date.updateDate(end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        shadowOf(editor).clickMenuItem(R.id.save_button);

        // The start is read back from the stored item, so the test does not assume which day the
        // editor chose.
        LocalDate start = LocalDate.fromDateFields(ScheduleUtil.getAdHocScheduleItems(AppDriver.app(), 101).get(0).getTimeStart());
        Activity multiDay = openRow(mySchedule, "Harbor cruise");
        assertEquals(DateTimeFormat.forPattern("EEE, MMM d").print(start), text(multiDay, R.id.bold_left));
        assertEquals(DateTimeFormat.forPattern("EEE, MMM d").print(end), text(multiDay, R.id.bold_right));
        // A multi-day item shows both days, with the times beside them.
        assertEquals(View.VISIBLE, multiDay.findViewById(R.id.right).getVisibility());
    }

    /** A session's page turned: Notes in its action bar opens the note editor (it went to the old page and nothing opened). */
    @Test
    public void notesAfterTurning() {
        AppDriver.start();
        AppDriver.download(101);
        UriLauncher.launch("gb://guide/101/event/1008", AppDriver.app());
        // The page is built from the intent the launch started; recreate then replaces the
        // activity as a configuration change would, and page.get() returns the new instance.
        ActivityController<EventDetailsActivity> page = Robolectric.buildActivity(EventDetailsActivity.class, AppDriver.started()).setup();
        page.recreate();
        AppDriver.settle();
        AppDriver.drain();
        // The Notes tap goes to the recreated page, which must open the note editor.
        AppDriver.tap(page.get().findViewById(R.id.add_new_note));
        assertTrue(AppDriver.next(page.get()) instanceof EditDetailsNoteActivity);
    }

    private static String text(Activity activity, int id) {
        // Waits for the view to exist, because the page may still be loading when this is called.
        AppDriver.idleUntil(() -> activity.findViewById(id) != null);
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View shows(Activity activity, String text) {
        AppDriver.idleUntil(() -> AppDriver.findText(activity, text) != null);
        return AppDriver.findText(activity, text);
    }

    /** Confirms the dialog the tap opened. */
    private static void confirm(String title) {
        AppDriver.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text dump begins with its title on a line of its own, so this checks that
        // the right dialog is shown before confirming it.
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).startsWith(title + "\n"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** Taps the session's row in the schedule and returns the page it opens. */
    private static Activity openRow(Activity schedule, String title) {
        // AppDriver.next returns the activity that the row click started.
        AppDriver.scheduleRow(schedule, title).performClick();
        return AppDriver.next(schedule);
    }
}
