/*
 * Edits an existing note that belongs to a guide, adding Delete and, when the guide allows it,
 * Share to the inherited Save screen. start() passes type, id and guideId. All extras are copied
 * into the EditDetailsNoteFragment's arguments, and guideId is read back to check the downloaded
 * guide's sharing flag when the menu is built. Delete asks for confirmation first. Delete and
 * Share both go through the inherited `fragment` field, which must hold an EditDetailsNoteFragment
 * registered through setFragmentVariable.
 */
package com.sydato.android.app.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.sydato.android.app.fragment.EditDetailsNoteFragment;
import com.sydato.android.app.fragment.EditNoteFragment;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GuideSet;

public class EditDetailsNoteActivity extends EditNoteActivity {
    private int guideId;

    public static void start(Context context, int type, String id, int guideId) {
        Intent intent = new Intent(context, EditDetailsNoteActivity.class);
        // NEW_TASK lets this start from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra that start() writes; if the key is absent, getInt gives 0.
        guideId = getIntent().getExtras().getInt("guideId");
    }

    @Override
    protected Fragment makeFragment() {
        EditNoteFragment fragment = new EditDetailsNoteFragment();
        // Copies every extra (type, id, guideId) into the arguments; a retained instance survives
        // configuration changes.
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addDeleteButton(menu);
        addShareButton(menu);

        // super adds Save, so the menu holds Share (order 0), Delete (order 1) and Save (order 3).
        return super.onCreateOptionsMenu(menu);
    }

    private void addDeleteButton(Menu menu) {
        String title = getString(R.string.DELETE);
        MenuItem item =  menu.add(Menu.NONE, R.id.delete, 1, title);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void addShareButton(Menu menu) {
        // Share is offered only when the downloaded guide with this id has sharing set in its
        // summary.
        if(GuideSet.get().getDownloadedWithId(guideId).getSummary().sharing) {
            // Group 300 keeps Share apart from the items in Menu.NONE; the icon is tinted to the
            // navbar colour.
            MenuItem action_share = menu.add(300, R.id.share, 0, R.string.SHARE)
                .setIcon(DrawableUtil.tint(getApplicationContext(), R.drawable.ic_action_share, R.color.navbar_icon_primary));
            MenuItemCompat.setShowAsAction(action_share, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if(itemId == R.id.delete) {
            return showDeleteDialog();
        }
        else if(itemId == R.id.share) {
            return onShare();
        }
        // Save and any other item fall through to EditNoteActivity.
        return super.onOptionsItemSelected(item);
    }

    private boolean showDeleteDialog() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.CONFIRM_DELETE_NOTE))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.DELETE), onDelete)
                .setNegativeButton(getString(R.string.CANCEL), onCancel)
                .create();

        alert.show();

        // The message view exists only once the dialog is shown, which is why the first show()
        // comes before centring the text.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
        return true;
    }

    private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            onDelete();
        }
    };

    private final DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Cancel just closes the dialog and leaves the note and the screen as they were.
            dialogInterface.cancel();
        }
    };

    private boolean onDelete() {
        ((EditDetailsNoteFragment)fragment).deleteNote();
        finish();
        return true;
    }

    private boolean onShare() {
        ((EditDetailsNoteFragment)fragment).shareNote();
        return true;
    }
}
