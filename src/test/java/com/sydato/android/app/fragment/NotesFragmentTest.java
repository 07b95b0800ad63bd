/*
 * Tests the guide drawer's Notes list together with the note editor reached from a session or
 * place page. A note is written by opening a page, tapping the add-note action and saving, which
 * must finish the editor. The list then shows every note's text in order. Editing from the list
 * goes out as an activity for result. The second test hands that result to a guide screen rebuilt
 * from saved state, before it resumes, and checks the edit is kept.
 */
package com.sydato.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest {

    /**
     * The drawer's Notes item: empty text while the guide has no notes; the notes written on a
     * session and a place listed, one edited from the list and kept on its session.
     */
    @Test
    public void theDrawersNotesItemListsTheGuidesNotesAndEditsOne() {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        View menu = guide.findViewById(R.id.scroll_view);
        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        AppDriver.settle();
        AppDriver.tap(menu, "Notes");
        View content = guide.findViewById(R.id.content);
        // A guide with no notes shows the empty text inside the content area.
        assertTrue(AppDriver.findText(content, "No notes yet.").isShown());

        write(openNote("gb://guide/101/event/1008"), "Ask about offline sync");
        write(openNote("gb://guide/101/poi/1201"), "Rack lights for the lab");
        // Switching to Schedule and back reloads the Notes list, so the two new notes appear.
        AppDriver.tap(menu, "Schedule");
        AppDriver.tap(menu, "Notes");
        assertEquals("Ask about offline sync\nRack lights for the lab\n", AppDriver.texts(content));

        AppDriver.tapRow(AppDriver.findText(content, "Ask about offline sync"));
        // peek leaves the intent queued, and the editor is launched from it by hand, because the
        // test environment does not start it.
        Intent edit = shadowOf(guide).peekNextStartedActivityForResult().intent;
        Activity editor = AppDriver.launch(edit);
        assertEquals("Ask about offline sync", editText(editor).getText().toString());
        write(editor, "Ask about offline sync and caches");
        // The editor's own result code and intent are handed back to the guide, whose list must
        // update in place.
        shadowOf(guide).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppDriver.settle();
        assertEquals("Ask about offline sync and caches\nRack lights for the lab\n", AppDriver.texts(content));

        // Reopening the session's note shows the saved edit, so the change reached storage and not
        // just the list.
        assertEquals("Ask about offline sync and caches", editText(openNote("gb://guide/101/event/1008")).getText().toString());
    }

    /**
     * A note opened from the list while the guide screen turns: the edit comes back to the new
     * screen and is kept. The screen is turned step by step, so that the
     * result arrives before it resumes and its list loads, as on a phone (recreate() loads first).
     */
    @Test
    public void aNoteEditedWhileTheGuideScreenTurnsIsKept() {
        AppDriver.start();
        Activity downloaded = AppDriver.download(101);
        write(openNote("gb://guide/101/event/1008"), "Ask about offline sync");
        // The guide screen is built through a controller from the downloaded screen's class and
        // intent, so its lifecycle can be stepped.
        ActivityController<? extends Activity> guide = Robolectric.buildActivity(downloaded.getClass(), downloaded.getIntent()).setup();
        ((DrawerLayout) guide.get().findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        AppDriver.settle();
        AppDriver.tap(guide.get().findViewById(R.id.scroll_view), "Notes");
        AppDriver.tapRow(AppDriver.findText(guide.get().findViewById(R.id.content), "Ask about offline sync"));
        Intent edit = shadowOf(guide.get()).peekNextStartedActivityForResult().intent;
        Activity editor = AppDriver.launch(edit);
        write(editor, "Ask about offline sync and caches");

        Bundle state = new Bundle();
        // State is saved and the screen destroyed, then rebuilt through create, start, restore and
        // postCreate, with resume held back until the result arrives.
        guide.pause().stop().saveInstanceState(state).destroy();
        ActivityController<? extends Activity> turned = Robolectric.buildActivity(downloaded.getClass(), downloaded.getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state);
        // The result arrives while the new screen is started but not resumed, before its list has
        // loaded.
        shadowOf(turned.get()).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        turned.resume().visible();
        AppDriver.settle();
        // Only the edited note is in this list, and it must show the new text.
        assertEquals("Ask about offline sync and caches\n", AppDriver.texts(turned.get().findViewById(R.id.content)));
    }

    /** Opens the page of the session or place and taps Notes in its action bar. */
    private static Activity openNote(String link) {
        Activity page = AppDriver.open(link);
        // The add-note action is tapped from the page's menu, and next returns the editor it
        // started.
        shadowOf(page).clickMenuItem(R.id.add_new_note);
        return AppDriver.next(page);
    }

    /** Types the text into the note editor and taps Save. */
    private static void write(Activity note, String text) {
        editText(note).setText(text);
        shadowOf(note).clickMenuItem(R.id.save_button);
        // Saving must finish the editor at once; an editor still open fails the test.
        assertTrue(note.isFinishing());
    }

    private static EditText editText(Activity activity) {
        // The editor is taken to hold a single EditText, which is found by type.
        return AppDriver.find(activity.getWindow().getDecorView(), EditText.class);
    }
}
