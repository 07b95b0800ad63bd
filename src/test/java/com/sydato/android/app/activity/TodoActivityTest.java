package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydato.android.Alert;
import com.sydato.android.AlertDao;
import com.sydato.android.AppDriver;
import com.sydato.android.DaoMaster;
import com.sydato.android.R;
import com.sydato.android.Task;
import com.sydato.android.TaskDao;
import com.sydato.android.app.activity.guide.details.poi.PoiActionView;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ScheduleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoActivityTest {

    /**
     * J16: a place added to the to-do list from its page, listed in the To-Do module and opened
     * from it; the list kept on the server comes back after signing out and in again.
     */
    @Test
    public void todoList() {
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        AppDriver.download(101);

        Activity booth = AppDriver.open("gb://guide/101/poi/1201");
        tapTodo(booth);
        // Adding opens a confirm dialog that names the place's location, and its positive button
        // confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.findText(dialog.getWindow().getDecorView(), "Room A"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Once the item is added, the page's action switches its label to the remove text.
        assertNotNull(AppDriver.findText(booth, "Remove from To-Do List"));
        // The upload to the server is not synchronous with the tap, so the test polls the server
        // until the item appears.
        AppDriver.idleUntil(() -> serverTitles().contains("Lumen Labs Booth"));

        Activity todo = AppDriver.open("gb://guide/101/todo");
        // Tapping the only row opens the place's page, which shows its location.
        assertEquals(List.of("Lumen Labs Booth"), rows(todo));
        ((ListView) todo.findViewById(android.R.id.list)).getChildAt(0).performClick();
        Activity opened = AppDriver.next(todo);
        assertTrue(opened instanceof PoiDetailsActivity);
        assertNotNull(AppDriver.findText(opened, "Booth 12"));

        Activity settings = AppDriver.launch(new Intent(AppDriver.app(), EditSettingsActivity.class));
        settings.findViewById(R.id.logout).performClick();
        AppDriver.settle();
        // Signing out clears the local list, so a freshly opened To-Do screen has no rows.
        assertEquals(List.of(), rows(AppDriver.open("gb://guide/101/todo")));
        AppDriver.signIn("tomas@example.com", "river-pass2");
        Activity again = AppDriver.open("gb://guide/101/todo");
        // The list returns only after a sync from the server, so the test waits for it instead of
        // asserting at once.
        AppDriver.idleUntil(() -> rows(again).equals(List.of("Lumen Labs Booth")));
    }

    /**
     * An item the server sends back is kept once; clearing completed items asks first; the
     * tasks and reminders an older version kept are moved to the to-do list and My Schedule.
     */
    @Test
    public void todoRules() {
        AppDriver.start();
        AppDriver.download(101);
        // Creating the old tables with ifNotExists true lets them sit on the app's current
        // database, as data kept by an older version would.
        SQLiteDatabase db = new GuidebookDatabase(AppDriver.app()).newAppSession().getDatabase();
        TaskDao.createTable(db, true);
        AlertDao.createTable(db, true);
        new DaoMaster(db).newSession().getTaskDao().insert(new Task(null, "sydato.harbortech", "Buy ferry tickets", null, null, false));
        // The alert ties event 1008 to a reminder, and the migration turns it into a My Schedule
        // entry for that event, checked by its number.
        new DaoMaster(db).newSession().getAlertDao().insert(new Alert(null, "sydato.harbortech", "1008", "Closing Panel", "2026-01-01T16:30:00", null, 15));
        Utils.migrateToSyncDb(AppDriver.app());
        assertTrue(ScheduleUtil.isAddedToMySchedule(AppDriver.app(), 1008));

        AppDriver.signIn("tomas@example.com", "river-pass2");
        // The migrated task is uploaded once a user is signed in. The explicit sync then brings
        // the server's copy down, and the list must still hold a single row.
        AppDriver.idleUntil(() -> serverTitles().contains("Buy ferry tickets"));
        AccountUtil.sync(AppDriver.app());
        AppDriver.settle();
        Activity todo = AppDriver.open("gb://guide/101/todo");
        // One row only: the uploaded task coming back from the server is not added a second time.
        assertEquals(List.of("Buy ferry tickets"), rows(todo));

        // The overlay on the row's radio button marks the item completed.
        todo.findViewById(R.id.radioButtonOverlay).performClick();
        // The negative button cancels the clear prompt, so the completed item stays.
        shadowOf(todo).clickMenuItem(R.id.clear_completed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertEquals(List.of("Buy ferry tickets"), rows(todo));
        // The positive button confirms, and the completed item is removed.
        shadowOf(todo).clickMenuItem(R.id.clear_completed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(List.of(), rows(todo));
    }

    private static void tapTodo(Activity page) {
        View action = AppDriver.findText(page, "Add to To-Do List");
        // Climbs from the label to the enclosing PoiActionView, which handles the tap, so the
        // label must sit inside one.
        while (!(action instanceof PoiActionView)) {
            action = (View) action.getParent();
        }
        action.performClick();
        AppDriver.settle();
    }

    /** The titles the To-Do screen lists. */
    private static List<String> rows(Activity todo) {
        // Settling first lets pending loads reach the adapter. Items are read from the adapter, so
        // rows that are off screen are counted too.
        AppDriver.settle();
        ListView list = todo.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((com.sydato.android.persistence.TodoItemWrapper) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The titles of the user's visible to-do items the server holds. */
    private static List<String> serverTitles() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().url() + "/ua/v2/todo-items/").openConnection();
            // The session's stored data is sent unchanged as the Authorization header.
            connection.setRequestProperty("Authorization", SessionState.getInstance(AppDriver.app()).getData());
            List<String> titles = new ArrayList<>();
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                for (JsonElement item : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject json = item.getAsJsonObject();
                    // Items the server marks hidden are left out, so only visible items count.
                    if (!json.get("hidden").getAsBoolean()) {
                        titles.add(json.get("title").getAsString());
                    }
                }
            }
            return titles;
        } catch (IOException e) {
            // Any read failure is rethrown unchecked as an AssertionError, so callers need no
            // throws clause and the test fails.
            throw new AssertionError(e);
        }
    }
}
