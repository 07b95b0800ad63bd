/*
 * Hosts the session editor, running in create mode or in edit mode depending on whether the
 * launching intent carries a session extra. That choice sets both the toolbar title and which
 * action menu is inflated. The menu action hands saving to the bound EditSessionView. The home
 * button and the back button share one exit path, which asks for confirmation only when the view
 * reports unsaved changes.
 */
package com.sydato.android.admin.sessions.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.admin.sessions.ui.EditSessionView;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.StatusBarUtil;

public class AdminEditSessionActivity extends ObservableActivity {

    /**
     * Whether this extra is present is what separates edit mode from create mode throughout the
     * activity.
     */
    public static String SESSION_KEY = "session";

    @BindView(R.id.editCreateSessionView)
    EditSessionView view;

    @BindView(R.id.editSessionToolbar)
    Toolbar toolbar;

    /**
     * Launches in create mode: only the guide parameters are added, with no session extra.
     */
    public static void start(Context context, int guideId) {
        Intent intent = createIntent(context);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    /**
     * Launches in edit mode; the session is carried in the intent under SESSION_KEY.
     */
    public static void start(Context context, int guideId, Session session) {
        Intent intent = createIntent(context);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra(SESSION_KEY, session);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_edit_create_session);
        // Must follow setContentView so the bound views exist in the content layout.
        ButterKnife.bind(this);

        // Looks up the same id ButterKnife just bound, so the field refers to the same view either
        // way.
        view = (EditSessionView) findViewById(R.id.editCreateSessionView);

        if (toolbar != null) {
            // Edit mode gets the "edit details" title and create mode gets the "new session"
            // title.
            toolbar.setTitle(getIntent().getExtras().containsKey(SESSION_KEY) ? R.string.ADMIN_SCHEDULE_EDIT_DETAILS : R.string.ADMIN_SCHEDULE_NEW_SESSION);
            setSupportActionBar(toolbar);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

        StatusBarUtil.configureStatusBar(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are expected to use the adminAction id, which is tinted here and handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(getIntent().getExtras().containsKey(SESSION_KEY) ? R.menu.admin_save : R.menu.admin_create, menu);
        ActionBarUtil.tintIcon(toolbar, R.id.adminAction, R.color.navbar_icon_primary);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            showUnsavedChangesWarningOrFinish();
            return true;
        } else if (menuItem.getItemId() == R.id.adminAction) {
            // Saving is delegated to the view; the activity does not finish here.
            view.save();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        showUnsavedChangesWarningOrFinish();
    }

    /**
     * Finishes at once when nothing has changed. Otherwise it shows a dialog: the leave button
     * dismisses it and finishes, while cancel only dismisses it so editing continues.
     */
    private void showUnsavedChangesWarningOrFinish() {
        if (view.hasUnsavedChanges()) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.SESSION_DISCARD_CHANGES_TITLE)
                .setMessage(R.string.SESSION_DISCARD_CHANGES_MESSAGE)
                .setPositiveButton(
                    R.string.YES_COMMA_LEAVE,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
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
                )
                .show();
        } else {
            finish();
        }
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, AdminEditSessionActivity.class);
    }
}
