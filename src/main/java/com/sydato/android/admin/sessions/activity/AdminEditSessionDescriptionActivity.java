/*
 * Edits a session description in a full-screen text field, optionally prefilled from the launcher,
 * and returns the text through an activity result. Done returns RESULT_OK with the current text.
 * Back and home return RESULT_CANCELED, either at once when the text is unchanged or after the
 * user confirms leaving. Callers start it for a result with REQUEST_CODE and read RESULT_STRING
 * from the returned intent.
 */
package com.sydato.android.admin.sessions.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.StatusBarUtil;

public class AdminEditSessionDescriptionActivity extends AppCompatActivity {

    /**
     * Key of the result extra that holds the edited text.
     */
    public static final String RESULT_STRING = "description";
    /**
     * Callers compare this against the request code in onActivityResult to recognise the returned
     * description.
     */
    public static final int REQUEST_CODE = 4040;
    private static final String DESCRIPTION_KEY = "initial_description";

    private AppCompatEditText editText;

    /**
     * Starts with an empty field and nothing to compare against.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, AdminEditSessionDescriptionActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The given text prefills the field and is later compared with the edited text to detect
     * changes.
     */
    public static void start(Activity context, String description) {
        Intent intent = new Intent(context, AdminEditSessionDescriptionActivity.class);
        intent.putExtra(DESCRIPTION_KEY, description);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            showUnsavedChangesWarning();
            return true;
        } else if (menuItem.getItemId() == R.id.adminAction) {
            // Returns the field's text even when it is empty or unchanged.
            Intent intent = new Intent();
            intent.putExtra(RESULT_STRING, editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_session_description);

        editText = (AppCompatEditText) findViewById(R.id.editText);

        Intent intent = getIntent();

        // Prefills only non-empty text; the log line is also written when the intent exists but
        // simply carries no description.
        if (intent != null && !TextUtils.isEmpty(getIntent().getStringExtra(DESCRIPTION_KEY))) {
            editText.setText(getIntent().getStringExtra(DESCRIPTION_KEY));
        } else {
            Log.d("EditSession", "intent was null!");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.editSessionDescriptionToolbar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.DESCRIPTION);
            setSupportActionBar(toolbar);
            ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

        StatusBarUtil.configureStatusBar(this);
        // Opens the keyboard at once so the field is ready for typing.
        KeyboardUtil.showKeyboard(this, editText);
    }

    @Override
    public void onBackPressed() {
        showUnsavedChangesWarning();
    }

    /**
     * Compares the initial description with the current text. Both empty, or both "abc", finishes
     * as cancelled. Initial empty with text "abc", initial "abc" with text empty, or "abc" against
     * "abd" shows the dialog. By the time equals is called, the earlier branches have ruled out an
     * empty or null initial value.
     */
    private void showUnsavedChangesWarning() {
        if (TextUtils.isEmpty(getIntent().getStringExtra(DESCRIPTION_KEY)) && TextUtils.isEmpty(editText.getText())) {
            cancelAndFinish();
        } else if (TextUtils.isEmpty(getIntent().getStringExtra(DESCRIPTION_KEY))) {
            showWarningDialog();
        } else if (TextUtils.isEmpty(editText.getText())) {
            showWarningDialog();
        } else if (getIntent().getStringExtra(DESCRIPTION_KEY).equals(editText.getText().toString())) {
            cancelAndFinish();
        } else {
            showWarningDialog();
        }
    }

    private void cancelAndFinish() {
        // Cancelled with no data intent, so the caller receives no description.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The leave button cancels and finishes; the cancel button only dismisses the dialog and keeps
     * the edited text.
     */
    private void showWarningDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.SESSION_DESCRIPTION_DISCARD_CHANGES_TITLE)
            .setMessage(R.string.SESSION_DESCRIPTION_DISCARD_CHANGES_MESSAGE)
            .setPositiveButton(
                R.string.YES_COMMA_LEAVE,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
            )
            .setNegativeButton(
                R.string.CANCEL,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).show();
    }
}
