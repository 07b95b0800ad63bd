/*
 * Hosts the admin schedule screen: a SessionsView that owns the session list, its menu actions and
 * its back handling, plus a publish-status updater tied to the activity's foreground time. Each
 * resume refreshes the list, records an analytics view and starts a status update. Each pause
 * cancels pending updates. Home always closes the activity; other menu items and back presses go
 * to the view first.
 */
package com.sydato.android.admin.sessions.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.ui.SessionsView;
import com.sydato.android.admin.sessions.util.PublishStatusUpdater;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;

public class AdminSessionsActivity extends AppCompatActivity {


    /**
     * Puts the guide parameters and the product identifier into the intent for the launched screen
     * to read.
     */
    public static void start(Context context, int guideId, String productIdentifier) {
        Intent intent = new Intent(context, AdminSessionsActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("productIdentifier", productIdentifier);
        context.startActivity(intent);
    }

    private SessionsView sessionsView;

    /**
     * Created with the field initializer, so it holds this activity from construction onward,
     * before onCreate runs.
     */
    private PublishStatusUpdater updater = new PublishStatusUpdater(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_admin_sessions);
        sessionsView = (SessionsView) findViewById(R.id.sessionsView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sessionViewToolbar);

        if  (toolbar != null) {
            toolbar.setTitle(R.string.SCHEDULE_TITLE);
            setSupportActionBar(toolbar);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            // Items other than home are handled by the sessions view, whose boolean result is
            // returned to the framework.
            return sessionsView.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The view handles back first; the activity closes only when the view reports it did not
        // handle it.
        boolean handled = sessionsView.onBackPressed();
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.admin_sessions, menu);
        ActionBarUtil.tintIcon(sessionsView.getToolbar(), R.id.search, R.color.navbar_icon_primary);

        final MenuItem item = menu.findItem(R.id.avatarMenu);
        boolean isLoginEnabled = Build.isLoginEnabled(this.getApplicationContext());
        // The avatar item is made visible only when login is enabled; otherwise it keeps the
        // visibility set in the menu resource.
        if (isLoginEnabled) {
            item.setVisible(true);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionsView.refresh();
        sessionsView.trackSessionsView();
        // Paired with cancelPending in onPause, so updates run only while the activity is in the
        // foreground.
        updater.update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updater.cancelPending();
    }

}
