/*
 * Drives the note editor end to end through AppDriver. A page's Notes action opens the editor,
 * write() types and saves, and reopening the editor from the same page is how the stored note is
 * read back. The helpers find the editor's EditText and Toolbar by walking the window's view tree,
 * so they need no view ids. Each test starts the app and downloads its guide before opening pages
 * by link. The steps in notes() depend on their order, because each reopened editor must see the
 * previous save.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditDetailsNoteActivityTest {

    /** J15: a note taken on a session, edited, shared and deleted; a note on a place. */
    @Test
    public void notes() {
        // Starts the app, then downloads guide 101 so its session and place pages can be opened by
        // link.
        AppDriver.start();
        AppDriver.download(101);

        Activity session = AppDriver.open("gb://guide/101/event/1008");
        Activity note = openNotes(session);
        // With no stored note the editor is titled New Note; after a save the same action titles
        // it Edit Note, as checked below.
        assertEquals("New Note", title(note));
        write(note, "Ask about offline sync");
        // The save made in write() is verified only by reopening the editor and reading its text.
        assertEquals("Ask about offline sync", text(openNotes(session)));

        note = openNotes(session);
        assertEquals("Edit Note", title(note));
        write(note, "Ask about offline sync and caches");
        note = openNotes(session);
        assertEquals("Ask about offline sync and caches", text(note));
        // Share starts a chooser, and the real share intent is wrapped in its EXTRA_INTENT, with
        // the session's title as subject and the note as text.
        shadowOf(note).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(note).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Closing Panel", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ask about offline sync and caches", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Delete asks first, and the positive button confirms; settle lets the deletion finish
        // before the editor is checked for closing.
        shadowOf(note).clickMenuItem(R.id.delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(note.isFinishing());
        // After the deletion the editor opens empty again.
        assertEquals("", text(openNotes(session)));

        // Notes also attach to places, and the same helpers work on a place page.
        Activity place = AppDriver.open("gb://guide/101/poi/1201");
        write(openNotes(place), "Rack lights for the lab");
        assertEquals("Rack lights for the lab", text(openNotes(place)));
    }

    /**
     * An empty note is not kept; a guide that forbids sharing offers no share; the plain editor
     * hands its text back.
     */
    @Test
    public void noteRules() {
        AppDriver.start();
        AppDriver.download(102);
        Activity session = AppDriver.open("gb://guide/102/event/2001");
        Activity note = openNotes(session);
        // In guide 102 the toolbar menu has no share item, so findItem returns null for it while
        // delete is still present.
        assertNull(menuItem(note, R.id.share));
        assertNotNull(menuItem(note, R.id.delete));
        write(note, "Front row");
        // Saving blank text drops the stored note, so the next open is a new note with empty text.
        write(openNotes(session), "   ");
        note = openNotes(session);
        assertEquals("New Note", title(note));
        assertEquals("", text(note));

        // Built directly with a note extra, the plain editor shows that text, and on save it
        // returns RESULT_OK with the edited text under the same extra name.
        Activity editor = Robolectric.buildActivity(EditNoteActivity.class,
                new Intent(AppDriver.app(), EditNoteActivity.class).putExtra("note", "Gate B")).setup().get();
        assertEquals("Gate B", text(editor));
        write(editor, "Gate C");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Gate C", shadowOf(editor).getResultIntent().getStringExtra("note"));
    }

    /** Taps Notes in the page's action bar and returns the note editor it opens. */
    private static Activity openNotes(Activity page) {
        shadowOf(page).clickMenuItem(R.id.add_new_note);
        // AppDriver.next returns the activity the page started, so the menu tap must come first.
        return AppDriver.next(page);
    }

    /** Types the text into the note editor and taps Save. */
    private static void write(Activity note, String text) {
        editText(note).setText(text);
        shadowOf(note).clickMenuItem(R.id.save_button);
        // Save must close the editor; a save that leaves it open fails here.
        assertTrue(note.isFinishing());
    }

    private static String text(Activity note) {
        return editText(note).getText().toString();
    }

    private static EditText editText(Activity note) {
        // Takes the first EditText found depth-first, so the editor is expected to hold only one.
        return (EditText) find(note.getWindow().getDecorView(), EditText.class);
    }

    private static String title(Activity note) {
        // The title is read from the first Toolbar in the tree, not from the activity's own title.
        return ((Toolbar) find(note.getWindow().getDecorView(), Toolbar.class)).getTitle().toString();
    }

    private static MenuItem menuItem(Activity note, int id) {
        // findItem returns null when the menu lacks the id, which noteRules uses to show that
        // share is not offered.
        return ((Toolbar) find(note.getWindow().getDecorView(), Toolbar.class)).getMenu().findItem(id);
    }

    /**
     * Pre-order depth-first search: the root itself is tested first, then each child in index
     * order, and the first match wins. It returns null when nothing matches, and the callers then
     * fail on that null.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
