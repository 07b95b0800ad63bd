/*
 * Single-fragment screen for writing or editing a note, with a Save action and a save-or-discard
 * prompt on Back when there are unsaved changes. The activity does not keep the fragment it
 * creates. The fragment has to register itself through setFragmentVariable, because save, discard
 * and the change check all go through that field. Saving or discarding passes the work to the
 * fragment and then finishes. start() opens the screen for a result, with the note text under
 * "note".
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.fragment.EditNoteFragment;

public class EditNoteActivity extends SingleFragmentActivity {
    /**
     * Opened for a result; requestCode comes back to the caller's onActivityResult.
     */
    public static void start(Activity activity, String note, int requestCode) {
        Intent intent = new Intent(activity, EditNoteActivity.class);
        intent.putExtra("note", note);
        activity.startActivityForResult(intent, requestCode);
    }

    EditNoteFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The title starts as "edit"; setTitle(true) switches it to the new-note text.
        setTitle(false);
    }

    public void setTitle(boolean isNew) {
        getSupportActionBar().setTitle(isNew ? getString(R.string.NEW_NOTE) : getString(R.string.EDIT_NOTE));
    }

    /**
     * Must run before Back or Save is used, since those methods call the fragment through this
     * field without a null check.
     */
    public void setFragmentVariable(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Fragment makeFragment() {
        EditNoteFragment fragment = new EditNoteFragment();
        // A copy of the intent extras becomes the arguments; retention keeps the same fragment
        // across rotation.
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, R.id.save_button, 3, getString(R.string.SAVE));
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Returns true without calling super, so Save is the only item this class adds.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if(itemId == R.id.save_button) {
            return onSave();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unchanged notes leave at once; otherwise the dialog decides, and cancelling it keeps the
        // user on the screen.
        if(!fragment.hasChanged()) {
            super.onBackPressed();
            return;
        }

        AlertDialog alert = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.SAVE_NOTE_QUESTION))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.SAVE), onSave)
            .setNegativeButton(getString(R.string.DISCARD), onDiscard)
            .create();

        alert.show();

        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        // Centring needs the shown dialog, since the message view is created only by show().
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    private final DialogInterface.OnClickListener onSave = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            onSave();
        }
    };

    private final DialogInterface.OnClickListener onDiscard = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            onDiscard();
        }
    };

    private boolean onSave() {
        // Save happens before finish so the fragment can act while it is still attached.
        fragment.save();
        finish();
        return true;
    }

    private void onDiscard() {
        // The fragment drops its edits before the screen closes.
        fragment.discard();
        finish();
    }
}
