/*
 * Exercises planner sync for a signed-in attendee through guide 101's header menu. setUp clicks
 * the menu row, fills the dialog's username and password, and confirms. state reads the stored
 * setup state afresh on each call and is compared with the three constants. Once an account is set
 * up, its sync moves to SYNCING and posts one planner-sync record to the test server. It returns
 * to SET_UP either on a push of type 6 for guide 101 or after a timeout on the main looper; push
 * sends that broadcast as the push service would.
 */
package com.sydato.android.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.ui.view.HackyDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MysSyncerTest {

    /**
     * The values compared with MysSessionState.getSetupState: not set up, sync under way, and set
     * up and idle.
     */
    private static final int NOT_SET_UP = 0;
    private static final int SYNCING = 1;
    private static final int SET_UP = 2;

    @Test
    public void anAttendeeLinksThePlannerAndSyncsUntilThePushSaysItIsDone() {
        PopupWindow menu = openGuideMenu();
        setUp(menu, "planner-mira", "plan-1");
        AppDriver.idleUntil(() -> state() == SET_UP);
        assertEquals(AppDriver.app().getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());

        syncRow(menu).performClick();
        // The state changes on the click itself, before any settling.
        assertEquals(SYNCING, state());
        AppDriver.idleUntil(() -> AppDriver.server().records("planner-sync").size() == 1);
        assertEquals("sydato.harbortech", AppDriver.server().records("planner-sync").get(0).get("externalId").getAsString());
        // Settling alone does not end the sync; only the push below or the timeout does.
        AppDriver.settle();
        assertEquals(SYNCING, state());

        push("type", "6", "guide_id", "101");
        // The push handler runs during the settle inside push, so the state has already changed
        // back when push returns.
        assertEquals(SET_UP, state());
    }

    @Test
    public void aWrongPlannerAccountIsRefusedAndASyncWithoutAnswerTimesOut() {
        PopupWindow menu = openGuideMenu();
        setUp(menu, "planner-mira", "wrong");
        // A refused account shows the NOT_AUTHORIZED toast and leaves the state at NOT_SET_UP.
        AppDriver.idleUntil(() -> AppDriver.app().getString(R.string.NOT_AUTHORIZED).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NOT_SET_UP, state());

        setUp(menu, "planner-mira", "plan-1");
        AppDriver.idleUntil(() -> state() == SET_UP);
        syncRow(menu).performClick();
        AppDriver.idleUntil(() -> AppDriver.server().records("planner-sync").size() == 1);
        // Five minutes of main-looper time with no push leave the sync running, and one more
        // minute ends it, so the timeout falls after 5 and no later than 6 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(SYNCING, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(SET_UP, state());
    }

    /** Signed in, guide 101 (planner sync on) downloaded, its header's menu open. */
    private static PopupWindow openGuideMenu() {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(101);
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        guide.findViewById(R.id.headerMenuButton).performClick();
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    /** The menu's row (titled when the menu was built, before any set-up). */
    private static View syncRow(PopupWindow menu) {
        // The row is found by its SETUP_SCHEDULE_SYNC title because the menu keeps the text it was
        // built with, even after set-up.
        View row = AppDriver.findText(menu.getContentView(), AppDriver.app().getString(R.string.SETUP_SCHEDULE_SYNC));
        // The text view itself may not be clickable, so the walk climbs to the first ancestor with
        // a click listener; it relies on such an ancestor existing.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void setUp(PopupWindow menu, String username, String password) {
        syncRow(menu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.mysUsername)).setText(username);
        ((TextView) dialog.findViewById(R.id.mysPassword)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static int state() {
        return new MysSessionState(AppDriver.app()).getSetupState();
    }

    private static void push(String... fields) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Fields come as key/value pairs: ("type","6","guide_id","101") puts type=6 and
        // guide_id=101. An odd count would read past the end of the array and throw.
        for (int i = 0; i < fields.length; i += 2) {
            message.putExtra(fields[i], fields[i + 1]);
        }
        // The push service holds its send permission, which the app's receiver asks of a sender.
        shadowOf(AppDriver.app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        AppDriver.app().sendBroadcast(message);
        AppDriver.settle();
    }
}
