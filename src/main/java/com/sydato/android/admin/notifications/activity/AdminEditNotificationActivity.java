package com.sydato.android.admin.notifications.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.EditCreateNotificationView;
import com.sydato.android.admin.notifications.util.Notification;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.StatusBarUtil;

/**
 * Edits a scheduled message when the "notification" extra is given, otherwise creates a new one
 * in the inbox of the "inboxId" extra.
 */
public class AdminEditNotificationActivity extends AppCompatActivity {

    private EditCreateNotificationView view;
    private Toolbar toolbar;

    public static void start(Context context, int guideId, int inboxId, String productIdentifier) {
        context.startActivity(createIntent(context, guideId, inboxId, productIdentifier));
    }

    public static void start(Context context, int guideId, int inboxId, String productIdentifier, Notification notification) {
        Intent intent = createIntent(context, guideId, inboxId, productIdentifier);
        intent.putExtra("notification", notification);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_edit_notification);
        view = (EditCreateNotificationView) findViewById(R.id.editCreateNotificationView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(isEdit() ? R.string.ADMIN_EDIT_NOTIFICATION : R.string.ADMIN_NEW_NOTIFICATION);
            setSupportActionBar(toolbar);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }

        StatusBarUtil.configureStatusBar(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(isEdit() ? R.menu.admin_save : R.menu.admin_create, menu);
        ActionBarUtil.tintIcon(toolbar, R.id.adminAction, R.color.navbar_icon_primary);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (menuItem.getItemId() == R.id.adminAction) {
            view.save();
            return true;
        }
        return false;
    }

    private boolean isEdit() {
        return getIntent().hasExtra("notification");
    }

    private static Intent createIntent(Context context, int guideId, int inboxId, String productIdentifier) {
        Intent intent = new Intent(context, AdminEditNotificationActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("inboxId", inboxId);
        intent.putExtra("productIdentifier", productIdentifier);
        return intent;
    }
}
